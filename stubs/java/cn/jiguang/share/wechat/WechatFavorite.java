// Stand-in for JiGuang's JShare (sharing through the WeChat and QQ apps, not served): a platform's name.
package cn.jiguang.share.wechat;

public class WechatFavorite {

    public static final String Name = "WechatFavorite";
}
