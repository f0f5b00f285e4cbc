/*
 * Stand-in for the SOAP client library: posts a SOAP 1.1 envelope over HTTP and reads the text of
 * the reply's return element into the envelope. A SOAP fault or an HTTP error throws.
 */
package org.ksoap2.transport;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {
	public String url;
	public int timeout;
	public boolean debug;
	public String requestDump;
	public String responseDump;

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	public void call(String soapAction, SoapSerializationEnvelope envelope)
			throws IOException, XmlPullParserException {
		byte[] request = envelope.toXml().getBytes("UTF-8");
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(timeout);
		connection.setReadTimeout(timeout);
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("SOAPAction", soapAction);
		connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
		OutputStream out = connection.getOutputStream();
		out.write(request);
		out.close();
		int status = connection.getResponseCode();
		InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
		if (in == null) {
			throw new IOException("HTTP " + status);
		}
		byte[] response = readAll(in);
		connection.disconnect();
		if (debug) {
			requestDump = new String(request, "UTF-8");
			responseDump = new String(response, "UTF-8");
		}
		envelope.bodyIn = parse(response);
	}

	/** The text of the element inside the response element of the body, or null. */
	private static String parse(byte[] response) throws IOException, XmlPullParserException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(new ByteArrayInputStream(response), "UTF-8");
		int bodyDepth = -1;
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event != XmlPullParser.START_TAG) {
				continue;
			}
			if ("Body".equals(parser.getName())) {
				bodyDepth = parser.getDepth();
			} else if (bodyDepth > 0 && "Fault".equals(parser.getName())) {
				// A fault comes as a plain IOException here. ksoap2 throws SoapFault, itself an
				// IOException, so handlers catching IOException see both.
				throw new IOException("SOAP fault: " + new String(response, "UTF-8"));
			} else if (bodyDepth > 0 && parser.getDepth() == bodyDepth + 2) {
				return parser.nextText();
			}
		}
		return null;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toByteArray();
	}
}
