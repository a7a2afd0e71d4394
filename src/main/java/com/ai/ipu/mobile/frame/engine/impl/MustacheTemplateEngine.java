/*
 * Renders one Mustache template file under a resource root with a data map, using the JMustache
 * compiler. A single static compiler is shared by every instance and is created in render if init
 * has not run. Each render builds a loader bound to the data and root, opens the named template
 * through it, and passes the loader to the compiler for templates referenced from inside the page.
 */
package com.ai.ipu.mobile.frame.engine.impl;

import com.ai.ipu.mobile.frame.engine.AbstractTemplateEngine;
import com.ai.ipu.mobile.frame.engine.mustache.DefaultTemplateLoader;
import com.samskivert.mustache.Mustache;

import java.io.Reader;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

/**
 * Mustache模板引擎：从模板根目录读取模板(及其引用的模板)并绑定数据
 */
public class MustacheTemplateEngine extends AbstractTemplateEngine {
	/**
	 * Static and shared by every engine; it stays null until init runs.
	 */
	private static Mustache.Compiler compiler;

	private String templateName;
	private String templateRoot;

	/**
	 * 初始化共用的编译器，没有的变量输出空串
	 */
	public static void init() {
		compiler = Mustache.compiler().defaultValue("");
	}

	/**
	 * @param templateName 模板路径，相对模板根目录，如"template/index.html"
	 * @param templateRoot 模板根目录，即TemplateManager.getBasePath()
	 */
	public MustacheTemplateEngine(String templateName, String templateRoot) {
		this.templateName = templateName;
		this.templateRoot = templateRoot;
	}

	@Override
	protected void render(Map<?, ?> data, Writer writer) throws Exception {
		if (compiler == null) {
			init();
		}
		// A null map becomes an empty one, and with defaultValue("") every variable then renders
		// as empty text.
		if (data == null) {
			data = new HashMap<String, Object>();
		}
		DefaultTemplateLoader loader = new DefaultTemplateLoader(data, templateRoot);
		Reader reader = loader.getTemplate(templateName);
		try {
			compiler.withLoader(loader).compile(reader).execute(data, writer);
		} finally {
			// The reader is closed even when compiling or executing throws; the writer is left for
			// the caller to handle.
			reader.close();
		}
	}
}
