/*
 * Declares handlers for the hardware back, home and menu keys, together with a boolean flag per
 * key that is set and read through the Action enum.
 */
package com.ai.ipu.mobile.frame.event;

public interface IKeyListenerEvent {

	/**
	 * 
	 * <p>
	 * 描述：返回键监听,再次处理返回键用webView.executeJs("WadeMobile.event.back()");<br/>
	 *
	 */
	void back();

	/**
	 * 
	 * <p>
	 * 描述：home键监听,再次处理home键用webView.executeJs("WadeMobile.event.home()");<br/>
	 *
	 */
	void home();

	/**
	 * 
	 * <p>
	 * 描述：菜单键监听,再次处理菜单键用webView.executeJs("WadeMobile.event.menu()");<br/>
	 *
	 */
	void menu();

	void setOverloadFlag(Action action, boolean isOverload);
	
	boolean getOverloadFlag(Action action);

	enum Action {
		/**
		 * Each constant carries a lowercase string equal to its own name, returned by getAction.
		 */
		back("back"), home("home"), menu("menu");

		private String action;

		private Action(String action) {
			this.action = action;
		}

		public String getAction() {
			return action;
		}


	}
}
