/*
 * Stand-in for the SOAP client library: a request element with its namespace, method name and
 * ordered text properties.
 */
package org.ksoap2.serialization;

import java.util.LinkedHashMap;
import java.util.Map;

public class SoapObject {
	private final String namespace;
	private final String name;
	private final Map<String, Object> properties = new LinkedHashMap<String, Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		// A repeated name replaces the earlier value here. ksoap2's SoapObject keeps every
		// property added, so it would send both.
		properties.put(name, value);
		return this;
	}

	/** Writes this object as the body element of a SOAP 1.1 request. */
	public void write(StringBuilder xml) {
		xml.append("<n0:").append(name).append(" xmlns:n0=\"").append(escape(namespace)).append("\">");
		for (Map.Entry<String, Object> p : properties.entrySet()) {
			xml.append('<').append(p.getKey()).append('>').append(escape(String.valueOf(p.getValue())))
					.append("</").append(p.getKey()).append('>');
		}
		xml.append("</n0:").append(name).append('>');
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
