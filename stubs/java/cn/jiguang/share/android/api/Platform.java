// Stand-in for JiGuang's JShare (sharing through the WeChat and QQ apps, not served): a share platform.
package cn.jiguang.share.android.api;

public class Platform {

    /** action: share */
    public static final int ACTION_SHARE = 1;

    final String name;

    Platform(String name) {
        this.name = name;
    }
}
