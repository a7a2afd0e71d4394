/*
 * Message of type text holding sender, receiver and content, which getFields appends after the
 * base entries.
 */
package com.ai.mobile.im.msg;

import java.util.Map;

/**
 * 文本消息：由发送人经推送服务器转给接收人
 */
public class TextMessage extends AbstractMessage {

	private static final long serialVersionUID = 1L;

	private String sender;

	private String receiver;

	private String content;

	public TextMessage() {
		super("text");
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public Map<String, Object> getFields() {
		// TextMessageParser fills these three from the XML elements of the same names; unset ones
		// appear as null entries.
		Map<String, Object> fields = super.getFields();
		fields.put("sender", sender);
		fields.put("receiver", receiver);
		fields.put("content", content);
		return fields;
	}
}
