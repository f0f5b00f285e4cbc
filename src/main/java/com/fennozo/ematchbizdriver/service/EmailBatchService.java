/*
 * Builds a batch XML document holding one email and submits it to the email batch service,
 * returning the reply text or null.
 */
package com.fennozo.ematchbizdriver.service;

import com.fennozo.ematchbizdriver.mode.EmailBatchLog;
import com.fennozo.ematchbizdriver.util.AuthManager;
import com.fennozo.ematchbizdriver.util.ValidateUtil;

import java.util.Map;

/**
 * email批量发送Service
 *
 */
public class EmailBatchService {
	private static final String WEB_SERVICE_NAME = "EmailBatchWebService";

	public static String submitBatchSendEmail(String emailXML){
		String methodName = "submitBatchSendEmail";
		Map<Object, Object> map = BaseService.getMap();
		map.put("token", AuthManager.getUserAuthToken());
		map.put("emailXML", emailXML);
		String xml = BaseService.toSendBaseService(WEB_SERVICE_NAME, methodName, map);
		System.out.println("xmlres=" + xml);
		
		// An empty reply is mapped to null, the same as a timeout.
		if(ValidateUtil.isEmpty(xml)){
			xml = null;
		}
		return xml;
	}
	
	public static String genEmailBatchLogXml(EmailBatchLog email){
		// Each field is escaped, so a subject "A & B" is sent as "A &amp; B".
		String toXml = "<to>" + escapeXml(email.getTo()) + "</to>";
		String subjectXml = "<subject>" + escapeXml(email.getSubject()) + "</subject>";
		String formatXml = "<format>" + escapeXml(email.getFormat()) + "</format>";
		String bodyXml = "<body>" + escapeXml(email.getBody()) + "</body>";
		
		// The document always holds one email element and is built by joining strings, not by an
		// XML writer.
		String emailXml = "<?xml version='1.0' encoding='UTF-8'?><emails>" +
				"<email>" + toXml + subjectXml + formatXml + bodyXml + "</email></emails>";
		
		return emailXml;
	}

	// 转义XML特殊字符，null按"null"输出
	private static String escapeXml(Object value){
		String text = String.valueOf(value);
		// & must be replaced first, or the entities made by the later replacements would be
		// escaped again: "<" must become "&lt;", not "&amp;lt;".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
}
