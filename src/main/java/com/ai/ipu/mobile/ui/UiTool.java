/*
 * Reads the screen size in pixels and looks up resource ids by type and name, all through the
 * application context.
 */
package com.ai.ipu.mobile.ui;

import android.content.Context;

import com.ai.ipu.mobile.app.ApplicationManager;

/**
 * 界面工具：屏幕尺寸与按名称取资源id
 */
public class UiTool {

    /**
     * 屏幕宽度（像素）
     */
    public static int getScreenWidth() {
        return ApplicationManager.getContext().getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕高度（像素）
     */
    public static int getScreenHeight() {
        return ApplicationManager.getContext().getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 取应用包内的资源id，如getR("drawable", "ic_launcher")；找不到时返回0
     */
    public static int getR(String type, String name) {
        Context context = ApplicationManager.getContext();
        // The lookup searches only the application's own package.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
