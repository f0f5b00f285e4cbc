/*
 * Immutable record of one mail in a batch: the constructor sets recipient, subject, format and
 * body once, and only getters follow.
 */
package com.fennozo.ematchbizdriver.mode;

/**
 * 批量发送的一封邮件
 */
public class EmailBatchLog {
	private String to;
	private String subject;
	private String format;
	private String body;

	public EmailBatchLog(String to, String subject, String format, String body) {
		this.to = to;
		this.subject = subject;
		this.format = format;
		this.body = body;
	}

	public String getTo() {
		return to;
	}

	public String getSubject() {
		return subject;
	}

	public String getFormat() {
		return format;
	}

	public String getBody() {
		return body;
	}
}
