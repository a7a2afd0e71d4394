/*
 * Opens a URL in IpuNewUrlActivity, passing title, top-bar, style and button options as intent
 * extras. When that activity returns with REQUEST_CODE_OPEN_URL, its "result" extra, or null, goes
 * back through callback.
 */
package com.jalnovia.skymarketing.func;

import android.content.Intent;

import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.plugin.Plugin;

import java.net.URLDecoder;

import org.json.JSONArray;

/**
 * 展示url
 */
public class MobileUrl extends Plugin {

    // 打开url的requestcode
    private final int REQUEST_CODE_OPEN_URL = 500;

    public MobileUrl(IIpuMobile ipumobile) {
        super(ipumobile);
    }

    /**
     * Arguments by position: 0 is the URL, which is required because getString throws when it is
     * missing; 1 is the title, 2 the buttons, 3 the styles, and 4 hides the top bar (default
     * false). That flag is inverted into isShowTopBar.
     */
    public void openUrl(JSONArray param) throws Exception {
        String url = param.getString(0);
        String title = param.optString(1);
        JSONArray moreButtons = param.optJSONArray(2);
        JSONArray arrayStyles = param.optJSONArray(3);
        boolean isHideTopBar = param.optBoolean(4, false);

        openUrl(url, !isHideTopBar, title, moreButtons, arrayStyles);
    }

    private void openUrl(String url, boolean isShowTopBar, String title, JSONArray moreButtons, JSONArray arrayStyles) throws
            Exception {
        // 标题栏样式
        String[] styleNames = new String[]{"topbarbg", "textcolor"};
        // The one-argument URLDecoder.decode uses the platform default charset and turns '+' into
        // a space; for example, "a%20b+c" becomes "a b c".
        String decodedUrl = URLDecoder.decode(url); 

        Intent intent = new Intent();
        intent.putExtra("url", decodedUrl);
        // The flag is put only when the bar is hidden, so a shown bar adds no extra at all.
        if (!isShowTopBar) {
            intent.putExtra("isShowTopBar", isShowTopBar);
        }
        if (!isNull(title)) {
            intent.putExtra("title", title);
        }

        if (arrayStyles != null) {
            String style = "";
            // Styles map by position, 0 to topbarbg and 1 to textcolor; for
            // ["#ffffff","#000000","x"], the third element is ignored. Null-like values are sent
            // as "".
            for (int i = 0; i < arrayStyles.length(); i++) {
                if (i < styleNames.length) {
                    style = isNull(arrayStyles.getString(i)) ? "" : arrayStyles.getString(i);
                    intent.putExtra(styleNames[i], style);
                }
            }
        }
        if (moreButtons != null) {
            // Buttons travel as JSON text, since an Intent extra cannot hold a JSONArray.
            intent.putExtra("moreButtons", moreButtons.toString());
        }
        intent.setClassName(context, "com.jalnovia.skymarketing.IpuNewUrlActivity");

        startActivityForResult(intent, REQUEST_CODE_OPEN_URL);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // The superclass handler runs first, then only this request code sends a callback; a
        // missing intent yields a null result.
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == REQUEST_CODE_OPEN_URL) {
            String result = null;
            if (intent != null) {
                result = intent.getStringExtra("result");
            }
            callback(result);
        }
    }

}
