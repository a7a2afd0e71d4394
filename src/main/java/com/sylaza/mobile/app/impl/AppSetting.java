/*
 * Keeps the animation switch in AnimationManager in step with a boolean stored in the
 * shared-preferences file APP_SETTING under the key IS_ANIMATION. The constructor reads the stored
 * value through init(), and setAnimation() changes the switch and stores the new value.
 * isAnimation() reads the live switch, not the stored preference.
 */
package com.sylaza.mobile.app.impl;

import android.content.ContextWrapper;

import com.ai.ipu.mobile.data.SharedPrefUtil;
import com.sylaza.mobile.app.IAppSetting;
import com.sylaza.mobile.ui.anim.AnimationManager;

import java.util.Map;

/**
 * APP 设置 类，例如设置 动画 是否开启
 */
public class AppSetting implements IAppSetting {

    private static IAppSetting appSetting;

    private final String APP_SETTING = "APP_SETTING"; // 属性文件名
    private final String IS_ANIMATION = "IS_ANIMATION"; // 是否打开动画

    protected AppSetting(ContextWrapper contextWrapper) {
        // 初始化公共类的参数
        init();
    }

    protected void init() {
        // 读取配置文件中的内容，初始化动画的相关内容
        Map<String, Object> setting = SharedPrefUtil.getAll(APP_SETTING);
        // A missing key counts as true, but it is written only into the local map and is not
        // saved.
        if (setting.get(IS_ANIMATION) == null) {
            setting.put(IS_ANIMATION, true);
        }
        // Converted through toString(), so a stored Boolean and the string "true" both turn
        // animation on; any other value turns it off.
        if (Boolean.parseBoolean(setting.get(IS_ANIMATION).toString())) {
            AnimationManager.openSwitch();
        } else {
            AnimationManager.shutSwitch();
        }
    }

    /**
     * 获取 AppSetting 实例
     *
     * @param context 上下文环境
     * @return IAppSetting
     */
    public static IAppSetting getInstance(ContextWrapper context) {
        // Created on the first call only; later calls ignore their context argument.
        if (appSetting == null) {
            synchronized (AppSetting.class) {
                appSetting = new AppSetting(context);
            }
        }
        return appSetting;
    }

    @Override
    public boolean isAnimation() {
        return AnimationManager.isAnimation();
    }

    @Override
    public void setAnimation(boolean isAnimation) {
        if (isAnimation) {
            AnimationManager.openSwitch();
        } else {
            AnimationManager.shutSwitch();
        }
        // Saved after switching, so the next init() restores this choice.
        SharedPrefUtil.put(APP_SETTING, IS_ANIMATION, isAnimation);
    }
}
