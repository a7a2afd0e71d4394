/*
 * Fills the public fields of a named class with strings from a resource bundle for the default
 * locale, matching each field by name.
 */
package com.ai.ipu.basic.string;

import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * ipu通用做个国际化代码封装类
 */
public class NLS {
    private static final ILogger LOG = IpuLoggerFactory.createLogger(NLS.class);
    
    private NLS() {
    }
    
    public static void initializeMessages(String bundleName, String className) {
        // This is outside the try, so a missing bundle propagates to the caller instead of being
        // logged.
        ResourceBundle messages = ResourceBundle.getBundle(bundleName, Locale.getDefault());

        Field[] fieldArray;
        int length;

        String value = "";

        try {
            Class<?> clazz = Class.forName(className);
            fieldArray = clazz.getFields();
            length = fieldArray.length;

            for (int i = 0; i < length; i++) {
                try {
                    value = messages.getString(fieldArray[i].getName());
                } catch (MissingResourceException e) {
                    // A key absent from the bundle sets its field to null without stopping the
                    // loop.
                    value = null;
                }
                fieldArray[i].set(clazz, value);
            }
        } catch (Exception e) {
            // Any other failure, such as an unknown class or a field that cannot be set, is logged
            // and skips the remaining fields.
            LOG.error("Exception:", e);
        }
    }
}
