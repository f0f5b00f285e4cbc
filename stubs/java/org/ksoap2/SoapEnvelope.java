/*
 * Stand-in for the SOAP client library (not served by any registry): a small SOAP 1.1 envelope
 * holding the request body and, after a call, the text of the reply's return element.
 */
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public Object bodyOut;
	public Object bodyIn;
	public int version;

	public SoapEnvelope(int version) {
		this.version = version;
	}
}
