/*
 * Keeps the app-wide animation switch. On construction it reads the stored APP_SETTING preferences
 * and turns AnimationManager on or off. Later changes go to both AnimationManager and the
 * preferences, while reads come from AnimationManager alone.
 */
package com.ai.ipu.mobile.app.impl;

import android.content.ContextWrapper;

import com.ai.ipu.mobile.app.IAppSetting;
import com.ai.ipu.mobile.data.SharedPrefUtil;
import com.ai.ipu.mobile.ui.anim.AnimationManager;

import java.util.Map;

/**
 * 应用配置维护
 */
public class AppSetting implements IAppSetting {

	private final String APP_SETTING = "APP_SETTING";
	
	private final String IS_ANIMATION = "IS_ANIMATION";

	private static IAppSetting appSetting;

	protected AppSetting(ContextWrapper context) {
		init();
	}

	protected void init() {
		Map<String, Object> setting = SharedPrefUtil.getAll(APP_SETTING);
		// A missing IS_ANIMATION entry counts as enabled, so when nothing has been stored yet,
		// animation starts on.
		if(setting.get(IS_ANIMATION)==null){
			setting.put(IS_ANIMATION, true);
		}
		if(Boolean.parseBoolean(setting.get(IS_ANIMATION).toString())){
			AnimationManager.openSwitch();
		}else{
			AnimationManager.shutSwitch();
		}
	}

	public static IAppSetting getInstance(ContextWrapper context) {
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
		if(isAnimation){
			AnimationManager.openSwitch();
		}else{
			AnimationManager.shutSwitch();
		}
		// Stored after switching, so the next init applies the same choice.
		SharedPrefUtil.put(APP_SETTING, IS_ANIMATION, isAnimation);
	}

}
