package com.ixrilix.android.ads;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * HTTP for the ad engine. Its two threads ask at the same time, so each request has its own
 * client. A reply other than 200 throws, which the engine takes as a failed request.
 */
public class HttpEngine {

	public HttpEngine(Context context) {
	}

	private HttpResponse execute(String url) throws IOException {
		HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url));
		int status = response.getStatusLine().getStatusCode();
		if (HttpStatus.SC_OK != status) {
			// The body is read away before throwing so the connection is released.
			EntityUtils.consume(response.getEntity());
			throw new IOException("HTTP " + status + " from " + url);
		}
		return response;
	}

	/**
	 * Asks the ad server for an ad of the adspace; returns the body, which the caller closes
	 * with closeStream.
	 */
	public InputStream requestGet(String url, String adspaceId) throws IOException {
		// Only the adspace id is logged, not the url.
		AdLog.writeLog("requestGet, adspace " + adspaceId);
		return requestGet(url);
	}

	/**
	 * Gets the url; returns the body, which the caller closes with closeStream.
	 */
	public InputStream requestGet(String url) throws IOException {
		// Nothing is read here; the stream holds the open response until the caller closes it.
		return execute(url).getEntity().getContent();
	}

	/**
	 * Sends a report or track request; its body is read and dropped.
	 */
	public void requestSend(String url) throws IOException {
		// Consuming the body frees the connection; the reply's content is not used.
		EntityUtils.consume(execute(url).getEntity());
	}

	public void closeStream(InputStream stream) {
		if (null != stream) {
			try {
				stream.close();
			}
			catch (IOException e) {
				// A failed close is only logged, never thrown back to the caller.
				AdLog.writeLog("closeStream, err = " + e.toString());
			}
		}
	}
}
