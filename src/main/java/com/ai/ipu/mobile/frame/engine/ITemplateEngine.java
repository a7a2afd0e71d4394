/*
 * Contract for binding a data map into a template, either streaming the result to a Writer or
 * keeping it for getHtml.
 */
package com.ai.ipu.mobile.frame.engine;

import java.io.Writer;
import java.util.Map;

/**
 * 模板引擎：把数据绑定到模板，输出页面
 */
public interface ITemplateEngine {

	/** 绑定数据并写到out，写完后关闭out */
	void bind(Writer out, Map<?, ?> data) throws Exception;

	/** 绑定数据，结果由getHtml()取得 */
	void bind(Map<?, ?> data) throws Exception;

	String getHtml();
}
