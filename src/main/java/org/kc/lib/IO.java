/*
 * Stores and loads whole text files in the app's private storage through the Context passed to the
 * constructor. ReadText returns a file's full text, and WriteText overwrites a file with a string.
 */
package org.kc.lib;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class IO {
	public Context context;
	public IO(Context _context){
		context=_context;
	}

	public String ReadText(String name){
		String txtRead="";
		char[] inputBuffer = new char[255]; 
		try{
			FileInputStream fIn = context.openFileInput(name);
			InputStreamReader isr = new InputStreamReader(fIn);
			int charRead = isr.read(inputBuffer);
			while(charRead>0){
				// A full 255-char read is appended as one block; a shorter read copies only the
				// chars filled, so a 40-char read copies inputBuffer[0] to inputBuffer[39].
				if (charRead == inputBuffer.length)
				{
					txtRead+=new String(inputBuffer);
				}
				else
				{
					for (int i=0;i<charRead;i++){
						txtRead+=inputBuffer[i];
					}
				}
				charRead = isr.read(inputBuffer);
			}
			isr.close();
		}catch (Exception e){
			e.printStackTrace();
			// Any failure, such as a missing file, gives null rather than partial text.
			txtRead = null;
		}
		return txtRead;
	}

	public void WriteText(String name,String contents){
		try { 
			FileOutputStream fOut = context.openFileOutput(name,Context.MODE_PRIVATE); 
			OutputStreamWriter osw = new OutputStreamWriter(fOut); 
			osw.write(contents);
			osw.flush();
			osw.close();
		} 
		catch (Exception e) { 
			e.printStackTrace(); 
		} 
	}

}
