/*
 * Converts messages to and from XML documents framed for a byte stream. write builds a document
 * whose root tag is the message type and whose children mirror the field map, then sends it with
 * writeUTF. read does the reverse, picking a parser by the root tag and then setting the handle
 * key. Only the register and text types have parsers.
 */
package com.ai.mobile.im.codec;

import com.ai.mobile.im.codec.parse.IMessageParser;
import com.ai.mobile.im.codec.parse.impl.RegisterMessageParser;
import com.ai.mobile.im.codec.parse.impl.TextMessageParser;
import com.ai.mobile.im.msg.AbstractMessage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * 消息的传输格式：一条消息一个XML文档(根元素为消息类型)，以writeUTF/readUTF的长度前缀分隔
 */
public class MessageCodec {

	private static final Map<String, IMessageParser> PARSERS = new HashMap<String, IMessageParser>();

	static {
		PARSERS.put("register", new RegisterMessageParser());
		PARSERS.put("text", new TextMessageParser());
	}

	public static void write(DataOutputStream out, AbstractMessage message) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		// For type "text" with fields {handleKey=k1, content=hi} this gives
		// <text><handleKey>k1</handleKey><content>hi</content></text>, with the children in the
		// map's iteration order.
		doc.appendChild(doc.createElement(message.getType()));
		append(doc, doc.getDocumentElement(), message.getFields());
		StringWriter xml = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(xml));
		// writeUTF puts a two-byte length in front, so the serialised XML can be at most 65535
		// encoded bytes; a longer one throws UTFDataFormatException.
		out.writeUTF(xml.toString());
		out.flush();
	}

	/**
	 * 读下一条消息，连接关闭时抛出EOFException
	 */
	public static AbstractMessage read(DataInputStream in) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(in.readUTF())));
		AbstractMessage message = PARSERS.get(doc.getDocumentElement().getTagName()).parse(doc);
		// The text of the first handleKey element anywhere in the document becomes the handle key,
		// so each incoming message must carry one.
		message.setHandleKey(doc.getElementsByTagName("handleKey").item(0).getTextContent());
		return message;
	}

	@SuppressWarnings("unchecked")
	private static void append(Document doc, Element parent, Map<String, ?> fields) {
		for (Map.Entry<String, ?> field : fields.entrySet()) {
			Element element = doc.createElement(field.getKey());
			// Nested maps become nested elements, null values become empty elements, and keys must
			// be valid XML names or createElement throws.
			if (field.getValue() instanceof Map) {
				append(doc, element, (Map<String, ?>) field.getValue());
			} else if (field.getValue() != null) {
				element.setTextContent(field.getValue().toString());
			}
			parent.appendChild(element);
		}
	}
}
