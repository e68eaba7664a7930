/*
 * Keeps one parsed RecordSet slot per time section, indexed by position in the TimeSectionLabel
 * string array. ReadCache returns the in-memory slot if set, otherwise parses the "<label>.tmp"
 * text file. UpdateCache writes raw text to that same file.
 */
package org.kc.silvereye.core;

import android.content.Context;

import org.kc.lib.IO;
import org.kc.silvereye.R;

public class CacheSet
{
	IO ioAdapter;
	String[] TimeSectionLabels;
	RecordSet[] Cache;
    public CacheSet(Context context)
    {
		ioAdapter=new IO(context);
		
		TimeSectionLabels=context.getResources().getStringArray(R.array.TimeSectionLabel);
		// One slot per label, so every TimeSectionId passed in must be a valid index into the
		// label array.
		Cache=new RecordSet[TimeSectionLabels.length];
    }
    public RecordSet ReadCache(int TimeSectionId)
    {   
        RecordSet rs=null;
		if(Cache[TimeSectionId]!=null){rs=Cache[TimeSectionId];}
		else
		{				
		 String path=TimeSectionLabels[TimeSectionId]+".tmp";
		 String src=ioAdapter.ReadText(path);
		 // When the read yields null, rs stays null and the caller receives null.
		 if(src!=null)
		 {
			rs=new RecordSet();
			Log.d("Adapter","Load Result From Cache:"+src.length());
			rs.Load(src);
			
		 }
		}
		return rs;
    }
	public void UpdateCache(int TimeSectionId,String src)
	{
		String path=TimeSectionLabels[TimeSectionId]+".tmp";
	    // The text is stored unparsed; it becomes a RecordSet only on a later ReadCache.
	    ioAdapter.WriteText(path,src);
		
	}
	
   
}
