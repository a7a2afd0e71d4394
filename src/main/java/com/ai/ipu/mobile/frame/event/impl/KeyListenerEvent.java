/*
 * Passes each hardware key on to the current web view as a WadeMobile.event JavaScript call, and
 * keeps the per-key flags in a map keyed by the action's string.
 */
package com.ai.ipu.mobile.frame.event.impl;

import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.event.IKeyListenerEvent;

import java.util.HashMap;
import java.util.Map;

public class KeyListenerEvent implements IKeyListenerEvent {

	private IIpuMobile ipumobile;
	/**
	 * An action missing from the map counts as false.
	 */
	private Map<String, Boolean> flags;
	
	public KeyListenerEvent(IIpuMobile ipumobile){
		this.ipumobile=ipumobile;
		this.flags=new HashMap<String, Boolean>();
	}
	@Override
	public void back() {
		ipumobile.getCurrentWebView().executeJs("WadeMobile.event.back()");
	}
	@Override
	public void home() {
		ipumobile.getCurrentWebView().executeJs("WadeMobile.event.home()");
	}
	@Override
	public void menu() {
		ipumobile.getCurrentWebView().executeJs("WadeMobile.event.menu()");
	}
	@Override
	public void setOverloadFlag(Action action, boolean isOverload) {
		flags.put(action.getAction(), isOverload);
	}
	@Override
	public boolean getOverloadFlag(Action action) {
		// The null check stops an unset action from failing on unboxing; it returns false instead.
		return flags.get(action.getAction())==null?false:flags.get(action.getAction());
	}
}
