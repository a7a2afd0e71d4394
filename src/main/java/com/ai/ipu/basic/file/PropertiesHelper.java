/*
 * Loads key-value pairs once from a stream at construction and answers lookups, giving null for
 * absent keys; the caller closes the stream.
 */
package com.ai.ipu.basic.file;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 属性文件读取
 */
public class PropertiesHelper {

    private final Properties properties = new Properties();

    public PropertiesHelper(InputStream is) throws IOException {
        properties.load(is);
    }

    public String getProperty(String key) {
        return properties.getProperty(key);
    }
}
