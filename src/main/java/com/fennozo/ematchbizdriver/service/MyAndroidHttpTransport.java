/*
 * ksoap2 HTTP transport for SOAP calls that passes a timeout in milliseconds on to
 * HttpTransportSE.
 */
package com.fennozo.ematchbizdriver.service;

import org.ksoap2.transport.HttpTransportSE;

/**
 * 带超时(毫秒)的SOAP传输
 */
public class MyAndroidHttpTransport extends HttpTransportSE {

	public MyAndroidHttpTransport(String url, int timeout) {
		super(url, timeout);
	}
}
