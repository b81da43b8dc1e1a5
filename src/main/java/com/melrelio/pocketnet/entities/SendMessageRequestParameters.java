package com.melrelio.pocketnet.entities;

/**
 * Used both to send a message and to acknowledge one. A new message leaves messageId null; a
 * reply or an acknowledgement carries the id of the message it answers.
 */
public class SendMessageRequestParameters extends PocketNetRequestParameters {

	private static final long serialVersionUID = 1L;
	private String headerNumber;
	private String messageBody;
	private String messageId;

	public String getHeaderNumber() {
		return headerNumber;
	}

	public void setHeaderNumber(String headerNumber) {
		this.headerNumber = headerNumber;
	}

	public String getMessageBody() {
		return messageBody;
	}

	public void setMessageBody(String messageBody) {
		this.messageBody = messageBody;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

}
