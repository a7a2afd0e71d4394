/*
 * Bridges a web page's share request to the JShare SDK and reports the outcome back to the page.
 * jShare reads positional arguments into ShareParams, picks a target platform from a numeric code
 * and starts the share with mPlatActionListener. The listener posts a result string through
 * handler, whose handleMessage passes it to callback. platName is kept in the instance between
 * calls. getBitmap downloads an image and bitmapToBase64 turns a Bitmap into Base64 text; jShare
 * does not call either of them.
 */
package com.jalnovia.skymarketing.plugin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import cn.jiguang.share.android.api.JShareInterface;
import cn.jiguang.share.android.api.PlatActionListener;
import cn.jiguang.share.android.api.Platform;
import cn.jiguang.share.android.api.ShareParams;
import cn.jiguang.share.qqmodel.QQ;
import cn.jiguang.share.qqmodel.QZone;
import cn.jiguang.share.wechat.Wechat;
import cn.jiguang.share.wechat.WechatFavorite;
import cn.jiguang.share.wechat.WechatMoments;

import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.plugin.Plugin;
import com.jalnovia.skymarketing.App;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONArray;

public class JSharePlugin extends Plugin {

    /**
     * Holds the platform chosen by a jShare call. It is only assigned for codes 1 to 5, so any
     * other code reuses the value left by an earlier call, or the initial value.
     */
    private String platName = "";

    public JSharePlugin(IIpuMobile wademobile) {
        super(wademobile);
    }

    /**
     * Receives the share outcome text from mPlatActionListener and hands it to the page.
     */
    private Handler handler = new Handler() {
        // The no-argument Handler is tied to the looper of the thread that creates the plugin, so
        // callback runs on that thread whichever thread posts the message.
        @Override
        public void handleMessage(Message msg) {
            String strMsg = (String) msg.obj;
            callback(strMsg);
        }
    };


    /**
     * Arguments by position: 0 image path or URL, 1 platform code, 2 link, 3 title, 4 text.
     * optString and optInt return empty text or 0 for absent slots instead of throwing, so a short
     * array still reaches the share call.
     */
    public void jShare(JSONArray data) throws Exception {

        String share_imageurl = "";
        int share_platform = 0;
        String share_url = "";
        String share_title = "";
        String share_text = "";

        share_imageurl = data.optString(0);
        share_platform = data.optInt(1);
        share_url = data.optString(2);
        share_title = data.optString(3);
        share_text = data.optString(4);
        ShareParams shareParams = new ShareParams();

        try {

            Log.d("JSONArray", data.toString());
            // With more than two arguments the share is type 3 and carries title, text, link and
            // image. With two or fewer it is type 2 with only the image, and the link, title and
            // text read above are not used.
            if (data.length() > 2) {
                shareParams.setTitle(share_title);
                shareParams.setText(share_text);
                shareParams.setUrl(share_url);
                shareParams.setShareType(3);
                // The file name is the last '/'-separated segment, e.g. 'img/share/logo.png' gives
                // 'logo.png'; a value with no slash is used whole.
                String imgName = share_imageurl.split("/")[share_imageurl.split("/").length - 1];
                File file = new App().copyResurces(share_imageurl, imgName, 0);
                // If the copy returns null, no image path is set and the share still goes ahead.
                if (file != null) {
                    shareParams.setImagePath(file.getAbsolutePath());
                }

            } else {
                shareParams.setShareType(2);
                String imgName = share_imageurl.split("/")[share_imageurl.split("/").length - 1];
                File file = new App().copyResurces(share_imageurl, imgName, 0);
                if (file != null) {
                    shareParams.setImagePath(file.getAbsolutePath());
                }
            }
            // Code to platform: 1 Wechat, 2 WechatMoments, 3 WechatFavorite, 4 QQ, 5 QZone.
            if (share_platform == 1) {
                platName = Wechat.Name;
            } else if (share_platform == 2) {
                platName = WechatMoments.Name;
            } else if (share_platform == 3) {
                platName = WechatFavorite.Name;
            } else if (share_platform == 4) {
                platName = QQ.Name;
            } else if (share_platform == 5) {
                platName = QZone.Name;
            }
            // The result arrives later through mPlatActionListener, not as a return value. Any
            // exception thrown up to here is logged and swallowed, so in that case the page gets
            // no callback.
            JShareInterface.share(platName, shareParams, mPlatActionListener);

        } catch (Exception e) {
            Log.d("error", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Each outcome sends one message whose text is the success, failure or cancel string. The
     * failure text appends the throwable's message when one is given.
     */
    private PlatActionListener mPlatActionListener = new PlatActionListener() {
        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
            if (handler != null) {
                Message msg = handler.obtainMessage();
                msg.obj = "分享成功";
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onError(Platform platform, int action, int errorCode, Throwable throwable) {
            if (handler != null) {
                Message msg = handler.obtainMessage();
                msg.obj = "分享失败:" + (throwable != null ? throwable.getMessage() : "");
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onCancel(Platform platform, int action) {
            if (handler != null) {
                Message msg = handler.obtainMessage();
                msg.obj = "分享取消";
                handler.sendMessage(msg);
            }

        }
    };


    /**
     * Downloads iconUrl and decodes it. Any exception, such as a malformed URL or an I/O failure,
     * is printed and null is returned. BitmapFactory also returns null when the bytes are not a
     * decodable image.
     */
    public Bitmap getBitmap(String iconUrl) {
        URL url = null;
        Bitmap bitmap = null;
        try {
            url = new URL(iconUrl);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            // The length is read before connect(), which triggers the connection. If the server
            // sends no length this is -1, and the stream keeps its default buffer size.
            int length = httpURLConnection.getContentLength();
            httpURLConnection.connect();
            InputStream is = httpURLConnection.getInputStream();
            BufferedInputStream bis = length > 0 ? new BufferedInputStream(is, length) : new BufferedInputStream(is);

            bitmap = BitmapFactory.decodeStream(bis);
            bis.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }


        return bitmap;
    }

    /**
     * 将bitmap转为Base64字符串
     */

    public static String bitmapToBase64(Bitmap bitmap) {
        // Returns null for a null bitmap or after an IOException. Otherwise it returns the JPEG
        // bytes at quality 100, encoded with Base64.DEFAULT, which inserts line breaks into long
        // output.
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }


}
