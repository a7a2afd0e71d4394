/*
 * Turns a parsed message document into a message; MessageCodec picks the implementation by the
 * document's root tag.
 */
package com.ai.mobile.im.codec.parse;

import com.ai.mobile.im.msg.AbstractMessage;

import org.w3c.dom.Document;

/**
 * 消息解析：由XML文档得到消息
 */
public interface IMessageParser {

	AbstractMessage parse(Document doc) throws Exception;
}
