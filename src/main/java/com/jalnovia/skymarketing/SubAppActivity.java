package com.jalnovia.skymarketing;

import com.ai.ipu.mobile.frame.activity.TemplateMainActivity;

/**
 * 子应用窗口：以子应用的资源打开启动时指定的首页INDEX_PAGE
 */
public class SubAppActivity extends TemplateMainActivity {

    @Override
    protected void openIndexPage() {
        openPage(getIntent().getStringExtra("INDEX_PAGE"));
    }
}
