/*
 * Feeds Mustache the text of included templates by name. A name ending in ".html" is opened under
 * the template root, from the classpath when the template base path starts with "assets" and from
 * the file system otherwise. The text is decoded with the configured encoding and decrypted when
 * the server setting "fileEncrypt" is "true". Any other name is looked up in the data map given at
 * construction.
 */
package com.ai.ipu.mobile.frame.engine.mustache;

import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.mobile.frame.config.MobileConfig;
import com.ai.ipu.mobile.frame.config.ServerConfig;
import com.ai.ipu.mobile.frame.template.TemplateManager;
import com.ai.ipu.mobile.safe.MobileSecurity;
import com.samskivert.mustache.Mustache;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.Map;

/**
 * 模版加载器
 *
 */
public class DefaultTemplateLoader implements Mustache.TemplateLoader {
	private Map<?, ?> data;

	private String templateRoot;

	public DefaultTemplateLoader(Map<?, ?> data, String templateRoot) {
		this.data = data;
		this.templateRoot = templateRoot;
	}

	@Override
	public Reader getTemplate(String name) throws Exception {
		Reader reader;
		// A null name yields an empty template rather than an error.
		if (name == null) {
			reader = new StringReader("");
		} else if (name.endsWith(".html")) {
			String templatePath = FileUtil.connectFilePath(templateRoot, name);
			Boolean flag = false;
			InputStream is = null;
			try {
				// Classpath lookup returns null for a missing resource, so that case is turned
				// into the same FileNotFoundException the file system branch throws.
				if (TemplateManager.getBasePath().startsWith("assets")) {
					is = DefaultTemplateLoader.class.getClassLoader().getResourceAsStream(templatePath);
					if (is == null) {
						throw new FileNotFoundException(templatePath);
					}
				} else {
					is = new FileInputStream(templatePath);
				}
			} catch (Exception e) {
				// flag stays false, so after a failed open nothing is closed; the cause is thrown on.
				if (flag) {
					is.close();
				}
				throw e;
			}
			reader = new InputStreamReader(is, MobileConfig.getInstance().getEncode());

			if("true".equals(ServerConfig.getInstance().getValue("fileEncrypt"))){
				// The decrypted result is held as a string, so the rest of rendering reads from
				// memory.
				reader = new StringReader(MobileSecurity.decryptReader(reader));
			}
		} else {
			// A missing key or a null value yields an empty template; otherwise the value's
			// toString text is used.
			reader = new StringReader(data.get(name) == null ? "" : data.get(name).toString());
		}
		return reader;
	}

}
