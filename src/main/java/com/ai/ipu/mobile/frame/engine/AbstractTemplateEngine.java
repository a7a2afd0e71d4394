/*
 * Renders template data through the subclass's render method, either into a caller's writer or
 * into an internal StringWriter whose text getHtml returns afterwards. Only bind(Map) fills that
 * buffer; before it runs, getHtml returns an empty string.
 */
package com.ai.ipu.mobile.frame.engine;

import java.io.StringWriter;
import java.io.Writer;
import java.util.Map;

public abstract class AbstractTemplateEngine implements ITemplateEngine {
	protected StringWriter out;

	@Override
	public void bind(Writer out, Map<?, ?> data) throws Exception {
		try {
			render(data, out);
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}

	@Override
	public void bind(Map<?, ?> data) throws Exception {
		// A fresh buffer per call keeps earlier output out of getHtml, and closing a StringWriter
		// leaves its buffer readable.
		out = new StringWriter();
		try {
			render(data, out);
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}

	@Override
	public String getHtml() {
		return out == null ? "" : out.getBuffer().toString();
	}

	protected abstract void render(Map<?, ?> data, Writer writer) throws Exception;

}
