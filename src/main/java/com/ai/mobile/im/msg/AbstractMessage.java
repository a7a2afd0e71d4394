/*
 * Base of the push messages: a subclass passes its type to the constructor and appends its own
 * entries to the map that getFields returns.
 */
package com.ai.mobile.im.msg;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 推送消息基类：按类型编码为一个XML文档，字段为根元素下的子元素
 */
public abstract class AbstractMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String type;

	private String key;

	private String handleKey;

	/**
	 * Taken once at construction in epoch milliseconds and kept through serialization; getFields
	 * leaves it out.
	 */
	private final long timestamp = System.currentTimeMillis();

	protected AbstractMessage(String type) {
		this.type = type;
	}

	/**
	 * 消息类型，即XML文档的根元素名
	 */
	public String getType() {
		return type;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getHandleKey() {
		return handleKey;
	}

	/**
	 * 服务器的处理方式，如注销"client_unregister"
	 */
	public void setHandleKey(String handleKey) {
		this.handleKey = handleKey;
	}

	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * 编码为XML的字段：元素名 -> 值，值为Map时编码为子元素
	 */
	public Map<String, Object> getFields() {
		// Insertion order is kept, so key and handleKey come before subclass fields, and null
		// values stay as entries.
		Map<String, Object> fields = new LinkedHashMap<String, Object>();
		fields.put("key", key);
		fields.put("handleKey", handleKey);
		return fields;
	}
}
