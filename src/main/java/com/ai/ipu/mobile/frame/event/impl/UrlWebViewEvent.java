/*
 * Handles page load events for a UrlWebView. When a page finishes or fails, the web view is marked
 * as no longer loading. A finished page also interrupts any thread registered under its URL. A
 * failed load, when overtime retry is enabled, posts message 2 to the handler, which shows a
 * dialog whose button reloads the page.
 */
package com.ai.ipu.mobile.frame.event.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

import com.ai.ipu.basic.thread.IpuThreadManager;
import com.ai.ipu.mobile.frame.config.MobileConfig;
import com.ai.ipu.mobile.frame.event.IWebViewEvent;
import com.ai.ipu.mobile.frame.webview.UrlWebView;
import com.ai.ipu.mobile.util.Messages;

/**
 * 浏览器加载事件监听实现
 *
 */
public class UrlWebViewEvent implements IWebViewEvent {
    private Activity   context;
    private UrlWebView webView;
    protected AlertDialog.Builder retryDialog;
    
    /**
     * A Handler built with no Looper binds to the thread that creates this object, so the retry
     * dialog opens on that thread. Only message 2 is acted on.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 2:
            	retryReloadUrl();
                break;
            }
        }
    };

    public UrlWebViewEvent(Activity context, UrlWebView webView) {
        this.context = context;
        this.webView = webView;
    }

    @Override
    public void loadingStart(final WebView webView, String url) {
    }

    @Override
    public void loadingFinished(final WebView webView, String url) {
    	UrlWebView uwebView=(UrlWebView)webView;
    	uwebView.loadOver();
    	Thread thread=IpuThreadManager.getInstance().getThread(url);
    	if(thread!=null){//如果是一个线程访问，则停止该线程
    		thread.interrupt();
    	}
    }

	@Override
	public void loadingError(WebView webView, int errorCode, String description,
			String failingUrl) {
		UrlWebView uwebView = (UrlWebView) webView;
		uwebView.loadOver();
		if (MobileConfig.getInstance().isOvertimeRetry()) {
			sendHandler(2, failingUrl);
		}
	}
	
	private void sendHandler(int what,Object obj){
        // Message.obtain takes a pooled message and stores the failing URL in its obj field.
        Message msg = Message.obtain(handler,what,obj);
        handler.sendMessage(msg);
    }

    @Override
    public void onLoadResource(WebView webView, String url) {
    }
    
    protected void retryReloadUrl(){
    	// The builder is created once and reused on later failures.
    	if(retryDialog==null){
    		retryDialog = new AlertDialog.Builder(context)
                    .setMessage(Messages.NETWORK_UNSTABLE);
    	}
    	// The button reloads the web view passed to the constructor, not the one given to the
    	// error callback.
    	retryDialog.setPositiveButton(Messages.TRY_AGAIN, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	webView.reload();
            }
        });
    	// Builder.show creates a new dialog each time, so repeated failures can stack dialogs.
    	retryDialog.show();
    }

}
