/*
 * Builds a RegisterMessage from an XML DOM document by copying the text of the first key, account,
 * deviceId, deviceType and deviceModel elements, plus an optional map section.
 */
package com.ai.mobile.im.codec.parse.impl;

import com.ai.mobile.im.codec.parse.IMessageParser;
import com.ai.mobile.im.msg.AbstractMessage;
import com.ai.mobile.im.msg.RegisterMessage;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RegisterMessageParser implements IMessageParser {
	/**
	 * 正式的 parse方法
	 * 
	 * @param doc
	 * @return
	 * @throws Exception
	 */
	public AbstractMessage parse(Document doc) throws Exception {
		RegisterMessage abstractMessage = new RegisterMessage();
		// Each of these five tags must exist, because item(0) returns null for a missing tag and
		// getTextContent then throws a NullPointerException.
		abstractMessage.setKey(doc.getElementsByTagName("key").item(0).getTextContent());
		abstractMessage.setAccount(doc.getElementsByTagName("account").item(0).getTextContent());
		abstractMessage.setDeviceId(doc.getElementsByTagName("deviceId").item(0).getTextContent());
		abstractMessage.setDeviceType(doc.getElementsByTagName("deviceType").item(0).getTextContent());
		abstractMessage.setDeviceModel(doc.getElementsByTagName("deviceModel").item(0).getTextContent());

		if(doc.getElementsByTagName("map")!=null 
				&& doc.getElementsByTagName("map").item(0)!=null 
				&& doc.getElementsByTagName("map").item(0).getChildNodes()!=null){
			Map<String,Object> map = new HashMap<String, Object>();
			NodeList nodes = doc.getElementsByTagName("map").item(0).getChildNodes();
			// Every child node, text nodes included, becomes an entry keyed by its node name, so
			// children that share a name keep only the last value.
			for(int i=0;i<nodes.getLength();i++){
				Node node = nodes.item(i);
				String key = node.getNodeName();
				String value = node.getTextContent();
				map.put(key, value);
			}
			abstractMessage.setMap(map);
		}
		return abstractMessage;
	}

}
