/*
 * Plugin subclass that only passes the supplied mobile frame to its parent constructor.
 */
package com.ai.ipu.dynamic.app;

import com.sylaza.mobile.frame.IWadeMobile;
import com.sylaza.mobile.frame.plugin.Plugin;

public class DynamicApp extends Plugin {

    public DynamicApp(IWadeMobile wademobile) {
        super(wademobile);
    }

}
