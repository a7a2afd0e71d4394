/*
 * Lazily builds a map from class name to Delegate by parsing XML tracking configuration. The first
 * getCountConfigMap call runs init. init reads an optional custom file and then the default file,
 * merging both into the shared static map. loadConfig walks the pull-parser events: a monitor tag
 * sets the current monitor name, a count tag starts a Delegate, a method tag adds its text, and
 * the closing count tag stores the Delegate. If init fails, the stack trace is printed and an
 * empty map is kept.
 */
package com.ai.ipu.count.config;

import android.util.Xml;

import com.ai.ipu.count.proxy.Delegate;
import com.ai.ipu.count.util.IpuCountConstant;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 埋点配置信息类.<br>
 * 通过默认的count-config.xml和自定义的assets/count-config.xml得到埋点配置信息<br>
 * 解析xml文档，得到方法等信息，得到的countConfigMap信息里会存储切面类运行中需要用到的信息<br>
 */

public class IpuCountConfig{
	
	private static String DEFAULT_CONIFG_FILE = "count-config.xml";
	
	private static String DEFINE_CONIFG_FILE="assets/count-config.xml";

	private static String TAG_MONITOR="monitor";
	private static String TAG_COUNT="count";
	private static String TAG_METHOD="method";
	
	private static String ATTR_CLASS="class";
	
	/**
	 * Null until the first getCountConfigMap call. After that it is never reset to null, so
	 * parsing happens at most once.
	 */
	private static Map<String,Delegate> countConfigMap =null;
	/**
	 * 初始化配置信息 读取xml
	 * @throws Exception 
	 */
	private static void init() throws Exception{
		InputStream is = null;
		countConfigMap = new HashMap<String,Delegate>();
		//count自定义配置读取
		Map<String,Delegate> defineCountConfigMap =null;
		// Reading the custom file is optional: when neither the class loader nor the
		// working-directory path yields it, only the default file is parsed.
		try{
			is = IpuCountConfig.class.getClassLoader().getResourceAsStream(DEFINE_CONIFG_FILE);
			// Falls back to a file path relative to the working directory when the class loader
			// has no such resource; when neither exists there is no custom config and only the default
			// is read.
			if(is==null && new File(DEFINE_CONIFG_FILE).exists()){
				is = new FileInputStream(new File(DEFINE_CONIFG_FILE));
			}
			if(is!=null){
				defineCountConfigMap = loadConfig(is);
			}
		}
		finally {
			if(is!=null){
				is.close();
			}
		}
		// Custom entries go in first, so for a class listed in both files the default entry put
		// below overwrites the custom one.
		if(defineCountConfigMap!=null){
			countConfigMap.putAll(defineCountConfigMap);
		}
		//count默认配置读取
		Map<String,Delegate> defaultCountConfigMap =null;
		try{
			is = IpuCountConfig.class.getClassLoader().getResourceAsStream(DEFAULT_CONIFG_FILE);
			// Unlike the custom file, the default file is required. If it is missing,
			// FileInputStream throws FileNotFoundException, which aborts init and leads to the
			// empty map in getCountConfigMap.
			if(is==null){
				is=new FileInputStream(new File(DEFAULT_CONIFG_FILE));
			}
		    defaultCountConfigMap = loadConfig(is);
	    }
	    finally {
		    if(is!=null){
			    is.close();
		    }
	    }
	   if(defaultCountConfigMap!=null){
	      countConfigMap.putAll(defaultCountConfigMap);
	    }
		
    }

    /**
     * 加载和解析xml文件内容，生成delegate对象
     * 
     * @param is
     *            输入流
     * 
     * @return 存储监控数据的Map
     * @throws Exception
     */
    @SuppressWarnings("incomplete-switch")
    private static Map<String, Delegate> loadConfig(InputStream is)
            throws Exception {
        XmlPullParser xmlPullParser = Xml.newPullParser();
        // Created on the START_DOCUMENT event, which the pull parser reports first, so the map
        // exists before any tag is handled.
        Map<String, Delegate> map = null;
        xmlPullParser.setInput(is, IpuCountConstant.UTF_8);
        String monitorName = null;
        Delegate delegate = null;
       
        for (int eventType = xmlPullParser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xmlPullParser.next()) {
            switch (eventType) {
            case XmlPullParser.START_DOCUMENT: //文档开始标签
                map = new HashMap<String, Delegate>();
                break;
            case XmlPullParser.START_TAG:// 如果遇到开始标签
                String name = xmlPullParser.getName();
                if (TAG_MONITOR.equals(name)) {
                	//获得切面监控配置的名字
                    monitorName = xmlPullParser.getAttributeValue(null,
                            ATTR_CLASS);
                    break;
                }
                if (TAG_COUNT.equals(name)) {
                	//获得切面监控的类名
                	String className = xmlPullParser.getAttributeValue(null,ATTR_CLASS);
                	
                	// The duplicate check only covers count elements already closed earlier in the
                	// same file. Duplicates across the custom and default files are merged instead
                	// of rejected.
                	if (map.get(className) != null)
                		 throw new XmlPullParserException(
                	                        "Can't define multiple class : \"" + className + "\" in count-config.xml");
                	 // A count element outside any monitor element gets a null monitor name.
                	 delegate = new Delegate(className, monitorName);
                    break;
                }
                // Method tags outside a count element are ignored. next() advances to the
                // element's content so that getText returns the method text.
                if (TAG_METHOD.equals(name) && delegate != null) {
                	   xmlPullParser.next();
                	delegate.addMethod(xmlPullParser.getText());
                    break;
                }
                break;

            case XmlPullParser.END_TAG: // 如果遇到结束标签
                name = xmlPullParser.getName();
                if (TAG_MONITOR.equals(name)
                        && monitorName != null) {
                    monitorName = null;
                    break;
                }
                // A Delegate is stored only when its count element closes, so an unclosed count
                // element is never added.
                if (TAG_COUNT.equals(name)
                        && delegate != null) {
                	   map.put(delegate.getClassName(), delegate);
                       delegate = null;
                    break;
                }
                break;
            }
        }

        return map;
    }

	/**
	 * 取得插入点与通知类的对应关系Map
	 * @return 插入点与通知类的对应关系
	 */
	public static Map<String,Delegate> getCountConfigMap(){
		// The first caller triggers parsing. On failure an empty map is cached, so later calls do
		// not retry.
		if(countConfigMap==null){
			try {
				init();
			} catch (Exception e) {
				e.printStackTrace();
				countConfigMap = new HashMap<String,Delegate>();
			}
		}
		
		return countConfigMap;
	}

	
}
