/*
 * Template main activity that replaces the version check with opening the page named by the
 * INDEX_PAGE extra.
 */
package com.jalnovia.skymarketing;

import com.ai.ipu.mobile.frame.activity.TemplateMainActivity;

/**
 * 子应用窗口：以子应用的资源打开启动时指定的首页INDEX_PAGE
 */
public class SubAppActivity extends TemplateMainActivity {

    /**
     * 子应用资源已由MobileOpenApp同步（版本另记），不比较、不改写主应用的资源版本
     */
    @Override
    protected void checkVersion() {
        // Posted with runOnUiThread, so the page opens on the UI thread whatever thread calls
        // checkVersion.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                openIndexPage();
            }
        });
    }

    @Override
    protected void openIndexPage() {
        openPage(getIntent().getStringExtra("INDEX_PAGE"));
    }
}
