/*
 * Static helpers for plain HTTP requests: getText sends a GET and getContentFormPost posts form
 * fields, each with a new DefaultHttpClient whose connection manager is shut down afterwards. Both
 * turn the response body into one string through getResponse and inputStream2String. chkState
 * reads the static context field, so context must be set before chkState is called.
 */
package org.kc.lib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.kc.silvereye.core.Log;

public class NetUtils {
	public static Context context;

	/**
	 * Returns true only when an active network exists and reports itself available; a null active
	 * network counts as offline.
	 */
	private static Boolean chkState(){
		ConnectivityManager mConnectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = mConnectivity.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			return true;
		}
		else
		{
			return false;
		}
	}
	private static String getResponse(HttpEntity entity) {
		String ret = "";
		try {
			// If reading the body throws IOException, the result stays the empty string.
			ret = inputStream2String(entity.getContent());
		} catch (IOException e) { }
		return ret;
	}
	private static String inputStream2String(InputStream is) throws IOException  {
		BufferedReader in = new BufferedReader(new InputStreamReader(is));
		StringBuffer buffer = new StringBuffer();
		String line = "";
		// readLine strips line terminators and the lines are joined with nothing between them, so
		// a body of "a\nb" comes back as "ab".
		while ((line = in.readLine()) != null) {
			buffer.append(line);
		}
		in.close();
		return buffer.toString();
	}

	private static DefaultHttpClient getHttpClient(){
		return new DefaultHttpClient();
	}
	public static String getText(String strUrl){
		Log.d("Net","GETTTEXT URL:"+strUrl);
		// Stays the empty string if the URI is malformed or the request throws, and becomes null
		// only when execute returns no response.
		String s="";
		try {
			DefaultHttpClient client = getHttpClient();
			URI uri = new URI(strUrl);
			HttpGet method = new HttpGet(uri);
			HttpResponse response = client.execute(method);
			if (response != null) {
				s=getResponse(response.getEntity());
			}
			else
			{
				s=null;
			}
			client.getConnectionManager().shutdown();
		} catch (Exception e) { }
		return s;
	}
	public static String getContentFormPost(String url, String[][] args) {  
		HttpClient httpclient = new DefaultHttpClient();  
		HttpPost httppost = new HttpPost(url);  
		StringBuilder sb = new StringBuilder();  
		try {  
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(args.length);  

			// Each args row gives a name at [0] and a value at [1], so {{"q","x"}} posts q=x,
			// form-encoded in the GBK charset.
			for (int i = 0; i < args.length; i++) {  
				nameValuePairs.add(new BasicNameValuePair(args[i][0],  
						args[i][1]));  
			}  
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"GBK"));  
			HttpResponse response = httpclient.execute(httppost);  
			sb.append(getResponse(response.getEntity()));  
			httpclient.getConnectionManager().shutdown();
		} catch (ClientProtocolException e) {  
			e.printStackTrace();  
		} catch (IOException e) {  
		}  
		// On a protocol or I/O error the builder is still empty, so the caller gets the empty
		// string.
		return sb.toString();  
	}  
}
