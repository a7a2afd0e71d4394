/*
 * Parses one XML document with SAX into a dom4j tree and answers XPath queries against it. Both
 * constructors funnel into init, which stores the document and its root element and closes the
 * input stream, so an instance holds no open stream. Lookup methods evaluate XPath from the
 * document or from a given node, and getAll turns the whole tree into nested maps and lists
 * through the recursive getElementAll.
 */
package com.ai.ipu.common.xml;

import com.ai.ipu.basic.util.IpuUtility;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

/**
 * Dom4j工具类
 *
 */
public class Dom4jHelper
{
    /**
     * 属性的后缀(Attribute)
     */
    public static final String SUFFIX_ATTR = "_attr";

    /**
     * 内容的后缀(Text)
     */
    public static final String SUFFIX_TEXT = "_text";

    /**
     * XML文档
     */
    private Document doc;

    /**
     * XML的根节点
     */
    private Element root;

    /**
     * 构造函数
     * 
     * @param in
     *            xml输入流
     * @throws Exception
     */
    public Dom4jHelper(InputStream in) throws Exception
    {
        // The stream is closed by init whether parsing succeeds or not, so callers must not reuse
        // it.
        init(in);
    }

    /**
     * 构造函数
     * 
     * @param filePath
     *            xml文件路径
     * @throws Exception
     */
    public Dom4jHelper(String filePath) throws Exception
    {
        // A path that cannot be opened fails here with FileNotFoundException, before any parsing.
        InputStream in = new FileInputStream(filePath);
        if (in == null)
        {
            throw new FileNotFoundException(filePath);
        }
        init(in);
    }

    /**
     * 初始化
     * 
     * @param in
     * @throws Exception
     */
    private void init(InputStream in) throws Exception
    {
        try
        {
            SAXReader reader = new SAXReader();
            // 不解析外部实体和外部DTD
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            // The whole document is read into memory; a parse error propagates out of the
            // constructor.
            doc = reader.read(in);
            root = doc.getRootElement();
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                    // A failure to close is only logged, so a document that parsed is still kept.
                    IpuUtility.error(e);
                }
            }
        }
    }

    /**
     * 获取文档对象
     * 
     * @return
     */
    public Document getDoc()
    {
        return doc;
    }

    /**
     * 获取文档根节点
     * 
     * @return
     */
    public Element getRoot()
    {
        return root;
    }

    /**
     * 根据XPATH,获取XML中的节点
     * 
     * @param xPath
     *            所需Node的XPATH
     * @return
     */
    public Element getElement(String xPath)
    {
        // Returns null when nothing matches, and the cast fails with ClassCastException when the
        // XPath selects a non-element node such as an attribute.
        return (Element)doc.selectSingleNode(xPath);
    }

    /**
     * 按照XPATH从节点中取得属性值
     * 
     * @param element
     *            节点元素
     * @param xpath
     *            任意的XPATH(可以是“@[XPATH]”或者是其它)
     * @return
     * @throws Exception
     */
    public String getAttribute(Element element, String xpath) throws Exception
    {
        // The XPath is relative to element, so "@id" returns that element's id attribute text; no
        // match leaves node null and getText throws NullPointerException.
        Node node = element.selectSingleNode(xpath);
        return node.getText();
    }

    /**
     * 根据XPATH取得相对应的Node的属性值
     * 
     * @param xpath
     *            所需Node的Xpath
     * @return 节点属性值
     * @throws Exception
     */
    public String getAttribute(String xpath) throws Exception
    {
        // Same lookup, evaluated from the document instead of a given element.
        Node node = doc.selectSingleNode(xpath);
        return node.getText();
    }

    /**
     * 取得节点中所有属性
     * 
     * @param element
     *            节点元素
     * @return（属性名：属性值）
     * @throws Exception
     */
    public static Map<String, String> getAttributes(Element element) throws Exception
    {
        // Maps each attribute name to its value; an element without attributes gives an empty map.
        Map<String, String> attrs = new HashMap<String, String>();
        Iterator<?> iter = element.attributeIterator();
        while (iter.hasNext())
        {
            Attribute attr = (Attribute)iter.next();
            attrs.put(attr.getName(), attr.getValue());
        }
        return attrs;
    }

    /**
     * 根据XPATH指定节点路径,取得所有相关节点的属性值
     * 
     * @param node
     *            相对的节点
     * @param xpath
     *            所需Node的Xpath
     * @return（属性名：属性值）
     * @throws Exception
     */
    public List<Map<String, String>> getAttributes(Node node, String xpath) throws Exception
    {
        List<Map<String, String>> attrList = new ArrayList<Map<String, String>>();
        List<?> nodes = node.selectNodes(xpath);
        for (Object obj : nodes)
        {
            // Every selected node is cast to Element, so the XPath must select elements only; the
            // list keeps the order returned by selectNodes, one map per element.
            Map<String, String> attrs = getAttributes((Element)obj);
            attrList.add(attrs);
        }
        return attrList;
    }

    /**
     * 根据XPATH指定节点路径,取得所有相关节点的属性值
     * 
     * @param xpath
     *            所需Node的Xpath
     * @return（属性名：属性值）
     * @throws Exception
     */
    public List<Map<String, String>> getAttributes(String xpath) throws Exception
    {
        // Passes the document as the context node, so the XPath is evaluated from the document.
        return getAttributes(doc, xpath);
    }

    /**
     * 获取根节点以及子节点的所有属性
     * 
     * @return
     */
    public Map<String, Object> getAll()
    {
        return getElementAll(getRoot());
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> getElementAll(Element element)
    {
        // Each call returns a three-key map for one element; for <a x="1">hi<b/></a> it yields
        // {a=[{b=[], b_attr={}, b_text=}], a_attr={x=1}, a_text=hi}.
        Map<String, Object> eleMap = new HashMap<String, Object>();// 当前节点数据:节点名称以及其下面包含的数组
        // 获取当前节点下面的子节点信息
        Iterator<?> eit = element.elementIterator();
        List<Object> childElements = new ArrayList<Object>();
        while (eit.hasNext())
        {
            Element ele = (Element)eit.next();
            // Recursion depth equals the tree depth; each child contributes its own three-key map,
            // in sibling order.
            Map<String, Object> childElementMap = getElementAll(ele);// 子节点数据结构
            childElements.add(childElementMap);
        }
        // Leaf elements still get this key, mapped to an empty list.
        eleMap.put(element.getName(), childElements);
        // 获取当前节点下面的属性信息
        Iterator<?> ait = element.attributeIterator();
        Map<String, String> attrMap = new HashMap<String, String>();
        while (ait.hasNext())
        {
            Attribute attr = (Attribute)ait.next();
            attrMap.put(attr.getName(), attr.getValue());
        }
        // The attribute map goes under the element name plus SUFFIX_ATTR and the trimmed text
        // under the name plus SUFFIX_TEXT, so the three keys of one map cannot clash.
        eleMap.put(element.getName() + SUFFIX_ATTR, attrMap);
        // 获取当前节点下面的文本内容
        eleMap.put(element.getName() + SUFFIX_TEXT, element.getTextTrim());
        return eleMap;
    }
}
