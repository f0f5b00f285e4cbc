/*
 * Stand-in for the SOAP client library: the envelope whose response is the text of the reply's
 * return element, or null when the reply has none.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	/**
	 * Gives the return text as a String, or null. ksoap2 gives a SoapPrimitive, whose toString is
	 * that text.
	 */
	public Object getResponse() {
		return bodyIn;
	}

	/** The whole request document. */
	public String toXml() {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		xml.append("<v:Envelope xmlns:v=\"").append(ENV).append("\"><v:Body>");
		((SoapObject) bodyOut).write(xml);
		return xml.append("</v:Body></v:Envelope>").toString();
	}
}
