/*
 * Turns the ad server's XML reply into named values for the engine. parseXmlStream walks the reply
 * once and keeps each element's trimmed text under the element's name. readXmlInfo then copies
 * those values into the caller's buffers. Values stay in the map between parses, so a key is
 * replaced only when a later reply repeats it.
 */
package com.ixrilix.android.ads;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the ad server's reply: one element per value, named as the engine names its buffer,
 * for example
 * <pre>
 * &lt;ad&gt;&lt;xmlVer&gt;1&lt;/xmlVer&gt;&lt;adType&gt;txt&lt;/adType&gt;&lt;txtLnkText&gt;...&lt;/txtLnkText&gt;...&lt;/ad&gt;
 * </pre>
 * An element the reply leaves out gives an empty value.
 */
public class XmlEngine {

	/**
	 * Element name to its trimmed text; a repeated element keeps the last text seen.
	 */
	private HashMap<String, String> mValues = new HashMap<String, String>();

	public void parseXmlStream(InputStream is) throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		// A null encoding lets the pull parser take the encoding from the document itself or use
		// its default.
		parser.setInput(is, null);
		String name = null;
		int event = parser.getEventType();
		while (XmlPullParser.END_DOCUMENT != event) {
			if (XmlPullParser.START_TAG == event) {
				// Remembers the open element so the text that follows is stored under its name.
				name = parser.getName();
			}
			else if (XmlPullParser.TEXT == event && null != name) {
				// Whitespace between tags is stored under the enclosing element's name, here for
				// example as an empty "ad" value. No reader asks for that name, so it is harmless.
				// An empty element gives no TEXT event and so no entry.
				mValues.put(name, parser.getText().trim());
			}
			else if (XmlPullParser.END_TAG == event) {
				// Clearing the name keeps text after a closing tag from overwriting the value just
				// closed.
				name = null;
			}
			event = parser.next();
		}
	}

	private void read(String name, StringBuffer buffer) {
		// Clears the caller's buffer first, so a value from an earlier reply never lingers when
		// this one lacks the element.
		buffer.setLength(0);
		String value = mValues.get(name);
		if (null != value) {
			buffer.append(value);
		}
	}

	public void readXmlInfo(StringBuffer xmlVer,
	                        StringBuffer adType,
	                        StringBuffer adClickUrl,
	                        StringBuffer reportBaseUrl,
	                        StringBuffer thdImpTrack,
	                        StringBuffer thdClkTrack,
	                        StringBuffer fc,
	                        StringBuffer refTime,
	                        StringBuffer smsAddr,
	                        StringBuffer smsContent,
	                        StringBuffer smsType,
	                        StringBuffer imgAddr,
	                        StringBuffer txtLnkText,
	                        StringBuffer btnType,
	                        StringBuffer btnX,
	                        StringBuffer btnY,
	                        StringBuffer btnW,
	                        StringBuffer btnH,
	                        StringBuffer btnThdClkTrack,
	                        StringBuffer btnDownloadUrl,
	                        StringBuffer btnSmsNumber,
	                        StringBuffer btnSmsContent,
	                        StringBuffer btnCallNumber,
	                        StringBuffer fullScreenImgAddr,
	                        StringBuffer fullScreenClkUrl,
	                        StringBuffer fullScreenThdImpTrack,
	                        StringBuffer fullScreenThdClkTrack) {
		// Each buffer is filled from the element of the same name. The order of these reads is
		// free, since each reads only its own key.
		read("xmlVer", xmlVer);
		read("adType", adType);
		read("adClickUrl", adClickUrl);
		read("reportBaseUrl", reportBaseUrl);
		read("thdImpTrack", thdImpTrack);
		read("thdClkTrack", thdClkTrack);
		read("fc", fc);
		read("refTime", refTime);
		read("smsAddr", smsAddr);
		read("smsContent", smsContent);
		read("smsType", smsType);
		read("imgAddr", imgAddr);
		read("txtLnkText", txtLnkText);
		read("btnType", btnType);
		read("btnX", btnX);
		read("btnY", btnY);
		read("btnW", btnW);
		read("btnH", btnH);
		read("btnThdClkTrack", btnThdClkTrack);
		read("btnDownloadUrl", btnDownloadUrl);
		read("btnSmsNumber", btnSmsNumber);
		read("btnSmsContent", btnSmsContent);
		read("btnCallNumber", btnCallNumber);
		read("fullScreenImgAddr", fullScreenImgAddr);
		read("fullScreenClkUrl", fullScreenClkUrl);
		read("fullScreenThdImpTrack", fullScreenThdImpTrack);
		read("fullScreenThdClkTrack", fullScreenThdClkTrack);
	}
}
