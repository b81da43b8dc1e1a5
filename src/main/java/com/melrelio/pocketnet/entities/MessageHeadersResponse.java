/*
 * Holds a reply listing message headers: a result enum set through its setter, and a wrapper read
 * from "MessageHeaders". The wrapper's "MessageHeader" array holds one header number and one
 * header text per entry, both as strings.
 */
package com.melrelio.pocketnet.entities;

import com.melrelio.pocketnet.enums.MessageHeadersResult;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MessageHeadersResponse extends PocketNetResponse {

	private static final long serialVersionUID = 1L;
	private MessageHeadersResult messageHeadersResult;
	
	/**
	 * The key holds an object that wraps the array, which is why MessageHeadersList exists. It is
	 * null when the key is absent.
	 */
	@SerializedName("MessageHeaders")
	private MessageHeadersList messageHeadersList;

	public MessageHeadersList getMessageHeadersList() {
		return messageHeadersList;
	}

	public void setMessageHeadersList(MessageHeadersList messageHeadersList) {
		this.messageHeadersList = messageHeadersList;
	}

	public MessageHeadersResult getMessageHeadersResult() {
		return messageHeadersResult;
	}

	public void setMessageHeadersResult(
			MessageHeadersResult messageHeadersResult) {
		this.messageHeadersResult = messageHeadersResult;
	}

	/**
	 * One entry of the "MessageHeader" array. The number is kept as a string and not parsed.
	 */
	public static class MessageHeader implements Serializable {
		private static final long serialVersionUID = 1L;

		@SerializedName("HeaderNumber")
		private String headerNumber;
		
		@SerializedName("HeaderText")
		private String headerText;

		public String getHeaderNumber() {
			return headerNumber;
		}
		public void setHeaderNumber(String headerNumber) {
			this.headerNumber = headerNumber;
		}
		public String getHeaderText() {
			return headerText;
		}
		public void setHeaderText(String headerText) {
			this.headerText = headerText;
		}
	}

	public static class MessageHeadersList implements Serializable {
		private static final long serialVersionUID = 1L;

		/**
		 * May be null when the JSON lacks "MessageHeader".
		 */
		@SerializedName("MessageHeader")
		private List<MessageHeader> messageHeaders;

		public List<MessageHeader> getMessageHeaders() {
			return messageHeaders;
		}
		
		/**
		 * This is the setter for messageHeaders, despite its name.
		 */
		public void setMessages(List<MessageHeader> messageHeaders) {
			this.messageHeaders = messageHeaders;
		}

	}
	

}
