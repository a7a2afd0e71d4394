// Stand-in for JiGuang's JShare (sharing through the WeChat and QQ apps, not served): a platform's name.
package cn.jiguang.share.qqmodel;

public class QZone {

    public static final String Name = "QZone";
}
