/*
 * Shows the page named by the remote_url extra in the framework web view and lets the back key
 * step through its history before closing.
 */
package com.jalnovia.skymarketing;

import android.text.TextUtils;
import android.widget.Toast;

import com.ai.ipu.mobile.frame.activity.NetMobileActivity;

public class BrowserActivity extends NetMobileActivity {
    @Override
    protected void loadHomePage() {

        if (getIntent()!=null){
            String  remote_url=getIntent().getStringExtra("remote_url");
            // An empty or absent remote_url loads nothing and only shows a short toast.
            if (!TextUtils.isEmpty(remote_url)){
                getCurrentWebView().loadRemoteUrl(remote_url);
            }else {
                Toast.makeText(getApplicationContext(),"参数不合法",Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {

        if (getCurrentWebView().canGoBack()){
            getCurrentWebView().goBack();
        }else {

            finish();
        }
    }




}
