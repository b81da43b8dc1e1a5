/*
 * Holds a reply listing driver messages: a result enum set through its setter, and a wrapper read
 * from "Messages" whose "Message" array holds the entries. Each entry keeps its acknowledged and
 * new flags as strings. Boolean readers treat only "1" as true. The wrapper counts new messages by
 * asking each entry in turn.
 */
package com.melrelio.pocketnet.entities;

import com.melrelio.pocketnet.enums.MessagesResult;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MessagesResponse extends PocketNetResponse {

	private static final long serialVersionUID = 1L;
	private MessagesResult messagesResult;
	
	@SerializedName("Messages")
	private MessageList messageList;

	public MessageList getMessageList() {
		return messageList;
	}

	public void setMessageList(MessageList messageList) {
		this.messageList = messageList;
	}

	public MessagesResult getMessagesResult() {
		return messagesResult;
	}

	public void setMessagesResult(MessagesResult messagesResult) {
		this.messagesResult = messagesResult;
	}

	public static class Message implements Serializable {
		private static final long serialVersionUID = 1L;

		/**
		 * Raw flag text; isMessageAck interprets it.
		 */
		@SerializedName("ISMessageAck")
		private String messageAck;
		
		@SerializedName("ISMessageNew")
		private String messageNew;
		
		@SerializedName("MessageBody")
		private String messageBody;
		
		/**
		 * Kept as received text with no date parsing.
		 */
		@SerializedName("MessageDate")
		private String messageDate;
		
		@SerializedName("MessageID")
		private String messageId;
		
		@SerializedName("SubjectHeader")
		private String subjectHeader;

		public String getMessageAck() {
			return messageAck;
		}
		
		/**
		 * True only for exactly "1". A null flag throws inside the try, the exception is
		 * swallowed, and the result is false. So "0", "true", " 1" and null all give false.
		 */
		public boolean isMessageAck() {
			boolean retVal = false;
			try {
				if (messageAck.equals("1")) {
					retVal = true;
				}
				else {
					retVal = false;
				}
			}
			catch (Exception e) {
				// do nothing
			}
			return retVal;
		}

		public void setMessageAck(String messageAck) {
			this.messageAck = messageAck;
		}

		public String getMessageNew() {
			return messageNew;
		}
		
		/**
		 * Follows the same rule as isMessageAck: only "1" gives true, and null or any other text
		 * gives false.
		 */
		public boolean isMessageNew() {
			boolean retVal = false;
			try {
				if (messageNew.equals("1")) {
					retVal = true;
				}
				else {
					retVal = false;
				}
			}
			catch (Exception e) {
				// do nothing
			}
			return retVal;
		}

		public void setMessageNew(String messageNew) {
			this.messageNew = messageNew;
		}

		public String getMessageBody() {
			return messageBody;
		}

		public void setMessageBody(String messageBody) {
			this.messageBody = messageBody;
		}

		public String getMessageDate() {
			return messageDate;
		}

		public void setMessageDate(String messageDate) {
			this.messageDate = messageDate;
		}

		public String getMessageId() {
			return messageId;
		}

		public void setMessageId(String messageId) {
			this.messageId = messageId;
		}

		public String getSubjectHeader() {
			return subjectHeader;
		}
		
		public void setSubjectHeader(String subjectHeader) {
			this.subjectHeader = subjectHeader;
		}

	}

	public static class MessageList implements Serializable {
		private static final long serialVersionUID = 1L;

		@SerializedName("Message")
		private List<Message> messages;

		public List<Message> getMessages() {
			return messages;
		}
		
		/**
		 * Requires a non-null message list, since the loop reads it without a check and would
		 * throw. An empty list gives 0. Flags "1", "0" and null give 1.
		 */
		public int getNewMessageCount() {
			int count = 0;
			for (Message m : this.getMessages()) {
				if (m.isMessageNew()) {
					count++;
				}
			}
			return count;
		}
		
		public void setMessages(List<Message> messages) {
			this.messages = messages;
		}

	}
	

}
