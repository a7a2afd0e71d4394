// Stand-in for JiGuang's JShare (sharing through the WeChat and QQ apps, not served): what is shared.
package cn.jiguang.share.android.api;

public class ShareParams {

    String title, text, url, imagePath;

    /** 2: image, 3: link */
    int shareType;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
