/*
 * Builds a TextMessage from a parsed XML document.
 */
package com.ai.mobile.im.codec.parse.impl;

import com.ai.mobile.im.codec.parse.IMessageParser;
import com.ai.mobile.im.msg.AbstractMessage;
import com.ai.mobile.im.msg.TextMessage;

import org.w3c.dom.Document;

/**
 * 文本消息解析
 */
public class TextMessageParser implements IMessageParser {

	public AbstractMessage parse(Document doc) throws Exception {
		TextMessage message = new TextMessage();
		// getElementsByTagName searches the whole document, so each value comes from the first
		// element of that name in document order; if an element is missing, item(0) is null and
		// parse throws.
		message.setKey(doc.getElementsByTagName("key").item(0).getTextContent());
		message.setSender(doc.getElementsByTagName("sender").item(0).getTextContent());
		message.setReceiver(doc.getElementsByTagName("receiver").item(0).getTextContent());
		message.setContent(doc.getElementsByTagName("content").item(0).getTextContent());
		return message;
	}
}
