package com.zentelor.mcc.Util;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import android.util.Log;

/**
 * Fetches the XML answers of the web services and reads values out of them.
 */
public class XMLfunctions {

	/** Answer used when the server can't be reached, in the shape of the server's own errors. */
	public static final String ERROR_XML = "<results status=\"error\"><msg>Can't connect to server</msg></results>";

	/**
	 * Posts to the url and returns the body decoded as UTF-8; a connection failure gives ERROR_XML
	 * instead of an exception.
	 */
	public static String getXML(String url) {
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			return EntityUtils.toString(httpEntity, "utf-8");
		} catch (IOException e) {
			Log.e("XMLfunctions", "Can't connect to " + url);
			return ERROR_XML;
		}
	}

	/** Parses the XML; null when it is not well formed. */
	public static Document XMLfromString(String xml) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			Log.e("XMLfunctions", "Bad XML: " + e.getMessage());
			return null;
		}
	}

	/** Text of the first element named tag inside item, "" if there is none. */
	public static String getValue(Element item, String tag) {
		NodeList n = item.getElementsByTagName(tag);
		if (n.getLength() == 0)
			return "";
		// getTextContent joins all text below the element, so nested markup comes back as plain
		// text.
		return n.item(0).getTextContent();
	}

	/** The root's count attribute, -1 if it has none. */
	public static int numResults(Document doc) {
		try {
			// A missing or non-numeric count fails parseInt and gives -1, as happens for
			// ERROR_XML.
			return Integer.parseInt(doc.getDocumentElement().getAttribute("count"));
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
