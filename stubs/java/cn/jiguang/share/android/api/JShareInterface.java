// Stand-in for JiGuang's JShare (sharing through the WeChat and QQ apps, not served): the platforms'
// apps are not here, so a share with a platform and something to share ends as cancelled.
package cn.jiguang.share.android.api;

import java.util.HashMap;

public class JShareInterface {

    /** Whether the platform's app takes the share; only a test's own call sets it. */
    public static boolean shared;

    public static void share(String name, ShareParams params, PlatActionListener listener) {
        Platform platform = new Platform(name);
        String missing = name == null || name.length() == 0 ? "platform"
                : params.shareType == 2 && params.imagePath == null ? "image"
                : params.shareType == 3 && (params.url == null || params.url.length() == 0) ? "url" : null;
        if (missing != null) {
            listener.onError(platform, Platform.ACTION_SHARE, 1, new IllegalArgumentException("no " + missing));
        } else if (shared) {
            listener.onComplete(platform, Platform.ACTION_SHARE, new HashMap<String, Object>());
        } else {
            listener.onCancel(platform, Platform.ACTION_SHARE);
        }
    }
}
