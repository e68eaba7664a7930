/*
 * Posts one encrypted form field to a server and keeps the decrypted JSON reply. configure must
 * run before send: it stores an encrypted URL, a field name and a plain value, and optionally a
 * connection timeout. send decrypts the URL, encrypts the value and posts it, and on HTTP 200 it
 * decrypts the body into JSON, unless the field is a leave request. getResponse and isSuccess then
 * read the outcome from fields that each call overwrites.
 */
package com.mt.airad;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

class ServerClient
{
	// Member Variables
	private String url = null;
	private String paramName = null;
	private String paramValue = null;
	/**
	 * send sets this back to 20000 after every call, so a timeout given to the four-argument
	 * configure covers one send only.
	 */
	private int timeoutMillis = 20000;
	private boolean succeeded = false;
	private JSONObject response = null;
	private HttpPost httpPost = null;
	
	//
	// Private Functions
	//
	
	private String encryptValue(String value) { return CryptoUtil.encryptString(value); }
	
	private String decryptValue(String value) { return CryptoUtil.decryptString(value); }
	
	//
	// Protected Methods
	//
	
	protected void configure(String url, String paramName, String paramValue)
	{
 		// Only the success flag is reset here; send clears the response at its start.
 		succeeded = false;
 		this.url = url;
 		this.paramValue = paramValue;
		this.paramName = paramName;
	}
	
	protected void configure(String url, String paramName, String paramValue, int timeoutMillis)
	{
 		succeeded = false;
 		this.url = url;
 		this.paramValue = paramValue;
		this.paramName = paramName;
		this.timeoutMillis = timeoutMillis;
	}
	
	protected boolean send()
	{
		response = null;
		
		// The stored URL is encrypted; if building the request throws IllegalArgumentException or
		// NullPointerException, httpPost is null and nothing is sent.
		try { httpPost = new HttpPost(decryptValue(url)); }
		catch (IllegalArgumentException iae) { httpPost = null; }
		catch (NullPointerException npe) { httpPost = null; }
		
		if ( httpPost != null && paramValue != null)
		{
			// A null value or "0" means there is nothing to send, and no request is made.
			if (! paramValue.equals("0") )
			{
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				
				try { nameValuePairs.add(new BasicNameValuePair(paramName, encryptValue(paramValue))); }
				catch (IllegalArgumentException iae) { return false; }
				catch (ClassCastException cce) { return false; }
				catch (UnsupportedOperationException uoe) { return false; }
				
				try 
				{
					// Form-encodes name=value as UTF-8, so the Base64 characters +, / and = in the
					// encrypted value are percent-encoded.
					httpPost.setEntity( new UrlEncodedFormEntity(nameValuePairs, "UTF-8") );
					BasicHttpParams params = new BasicHttpParams();
					// Only the connection timeout is set here; no socket read timeout is set.
					HttpConnectionParams.setConnectionTimeout(params, timeoutMillis);
					httpPost.setParams(params);
					
					HttpClient httpClient = new DefaultHttpClient();
					HttpResponse httpResponse = httpClient.execute(httpPost);
					
					if ( httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK )
					{
						// Success is set before the body is parsed, so a JSONException or other
						// caught error below turns it back to false; any status other than 200
						// leaves response null.
						succeeded = true;
						// Leave requests carry no response body
						if ( ! ( paramName.equals("leave") || paramName.equals("adViewLeave") ) )
						{
							String responseString = EntityUtils.toString(httpResponse.getEntity());
							if (responseString != null) response = new JSONObject(decryptValue(responseString));
						}
						httpPost = null;
					}
				}
				catch (ClientProtocolException cpe)
				{
					succeeded = false; 
					response = null;
				}
				catch (ParseException pe)
				{
					succeeded = false; 
					response = null;
				}
				catch (IOException ioe)
				{
					succeeded = false; 
					response = null;
				}
				catch (JSONException jsone)
				{
					succeeded = false; 
					response = null;
				}
				catch (NullPointerException npe)
				{
					succeeded = false; 
					response = null;
				}
			}	
		}
		
		// Restores the default so the next send without a timeout uses 20000 ms.
		if (timeoutMillis != 20000) timeoutMillis = 20000;
		
		return succeeded;
	}
	
	/**
	 * Stays null unless a non-leave request succeeded and its body parsed as JSON.
	 */
	protected JSONObject getResponse() { return response; }
	
	protected boolean isSuccess() { return succeeded; }
}
