package com.ai.ipu.common.html.jsoup;

import java.util.HashMap;
import java.util.Map;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 
 * 说明：Jsoup取html文本工具类
 *
 **/
public class JsoupUtil
{
	private static String TAG_INPUT = "input";
	private static String TAG_SELECT = "select";
	private static String ATTR_ID = "id";
	private static String ATTR_NAME = "name";
	private static String ATTR_VALUE = "value";
	
	/**
	 * 获取当前节点下面input,select节点的value值,key值为id或者name(如果id为空就取name)
	 * 
	 * @param ele
	 * @return
	 */
	public static Map<String, String> getDatas(Element ele)
	{
		Map<String, String> datas = new HashMap<String, String>();
		String id, name, key;
		Elements elements = ele.getElementsByTag(TAG_INPUT);
		for (Element element : elements)
		{
			if (element.hasAttr(ATTR_ID) || element.hasAttr(ATTR_NAME))
			{
				id = element.attr(ATTR_ID);
				name = element.attr(ATTR_NAME);
				// An empty id falls back to name, so an element with id="" and no name is stored
				// under the empty key.
				key = (id == null || id.equals("") ? name : id);
				datas.put(key, element.attr(ATTR_VALUE));
			}
		}
		// Selects are read after inputs, so a select sharing a key with an input overwrites the
		// input's value.
		elements = ele.getElementsByTag(TAG_SELECT);
		for (Element element : elements)
		{
			if (element.hasAttr(ATTR_ID) || element.hasAttr(ATTR_NAME))
			{
				id = element.attr(ATTR_ID);
				name = element.attr(ATTR_NAME);
				key = (id == null || id.equals("") ? name : id);
				// A select's value is the value of its selected option, empty when none is selected.
				datas.put(key, element.select("option[selected]").val());
			}
		}
		
		return datas;
	}
	
	/**
	 * 向指定URL发送请求(默认GET方式)
	 * 
	 * @param url
	 *            发送请求的URL
	 * @param timeout
	 *            发送请求的超时时间
	 * @param param
	 *            请求参数
	 * @param cookies
	 * @param methodType
	 *            链接方式
	 * @return Jsoup文档结构
	 * @throws Exception
	 */
	public static Document visit(String url, int timeout, Map<String, String> param,
			Map<String, String> cookies, org.jsoup.Connection.Method methodType) throws Exception
	{
		Connection conn = Jsoup.connect(url);
		if (timeout > 0)
		{
			conn.timeout(timeout);
		}
		if (param != null && param.size() > 0)
		{
			conn.data(param);
		}
		if (cookies != null && cookies.size() > 0)
		{
			conn.cookies(cookies);
		}
		// A null method means GET; any other method is used as given.
		if (methodType == null || methodType == Connection.Method.GET)
		{
			// Redirects are enabled explicitly only on the GET branch.
			conn.method(Connection.Method.GET).followRedirects(true);
		}
		else
		{
			conn.method(methodType);
		}
		// execute() throws for error status codes under Jsoup's defaults, so a returned document
		// means the request succeeded.
		return conn.execute().parse();
	}
	
	/**
	 * 
	 * 创建指定URL的连接(默认GET方式)，不执行请求
	 * 
	 * @param url
	 * @param timeout
	 * @param param
	 * @param cookies
	 * @param methodType
	 * @return
	 * @throws Exception
	 */
	public static Connection conn(String url, int timeout, Map<String, String> param,
			Map<String, String> cookies, org.jsoup.Connection.Method methodType) throws Exception
	{
		Connection conn = Jsoup.connect(url);
		if (timeout > 0)
		{
			conn.timeout(timeout);
		}
		if (param != null && param.size() > 0)
		{
			conn.data(param);
		}
		if (cookies != null && cookies.size() > 0)
		{
			conn.cookies(cookies);
		}
		// Same method rules as visit, but nothing is sent, so the caller can adjust the connection
		// before executing.
		if (methodType == null || methodType == Connection.Method.GET)
		{
			conn.method(Connection.Method.GET).followRedirects(true);
		}
		else
		{
			conn.method(methodType);
		}
		return conn;
	}
}
