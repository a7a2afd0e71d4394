/*
 * Plugin that launches TakePhotoActivity to capture a photo into a timestamped file in the app's
 * image directory, then answers the caller through callback. The answer is the file path, a base64
 * data URI, or the path plus a downscaled thumbnail. The request methods store frameType,
 * resultType and photoFullPath in fields, and onActivityResult reads them back later. A second
 * request made before the first result arrives therefore overwrites the first request's path and
 * answer format. A cancelled or failed capture returns without any callback.
 */
package com.ai.ipu.ipucustomcamera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.basic.string.Base64;
import com.ai.ipu.ipucustomcamera.activity.TakePhotoActivity;
import com.ai.ipu.mobile.app.IpuAppInfo;
import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.plugin.Plugin;
import com.ai.ipu.mobile.ui.image.MobileGraphics;
import com.ai.ipu.mobile.util.DirectionUtil;
import com.ailk.common.data.IData;
import com.ailk.common.data.impl.DataMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * @Title: 自定义camera控件
 * @Description: 自定义camera控件
 */

public class IpuCustomCamera extends Plugin {

    /**
     * Request code that onActivityResult matches to pick out this plugin's photo result.
     */
    private static final int TAKE_PHOTO = 999;

    /**
     * Values for resultType, read from params index 1; any other value gets the path plus a
     * thumbnail.
     */
    public static final int TYPE_PATH = 0;
    public static final int TYPE_BASE64 = 1;

    /**
     * Values for rotateType, which is passed to TakePhotoActivity as "rotatetype" and not read
     * anywhere else here.
     */
    public static final int ROTATEUP = 0;
    public static final int ROTATEDOWN = 1;
    public static final int ROTATELEFT = 2;
    public static final int ROTATERIGHT = 3;
    public static final int MIRRORUP = 4;
    public static final int MIRRORDOWN = 5;
    public static final int MIRRORLEFT = 6;
    public static final int MIRRORRIGHT = 7;

    public static final String PREFIX_JPG = "data:image/jpg;base64,";

    private int frameType;

    private int resultType;

    private int rotateType;

    /**
     * Set by setPhotoPath before each launch and read back in onActivityResult, so only the latest
     * request's path survives.
     */
    private String photoFullPath;

    /**
     * Pattern uses "HH", a 24-hour clock, so a morning and an evening shot get different names.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd-HHmmss");

    private int quality = 80;

    public IpuCustomCamera(IIpuMobile ipumobile) {
        super(ipumobile);
    }

    /**
     * Frame type comes from params[0] and result type from params[1]; both default to 0, the
     * path-only answer, when absent or not numeric.
     */
    public void getIdentifyPhoto(JSONArray params) throws JSONException {

        frameType = params.optInt(0, 0);
        resultType = params.optInt(1, 0);
        setPhotoPath();
        Intent intent = new Intent(context, TakePhotoActivity.class);
        intent.putExtra("path", photoFullPath);
        intent.putExtra("decortype", frameType);
        startActivityForResult(intent, TAKE_PHOTO);

    }

    /**
     * Same as getIdentifyPhoto, plus params[2] as the rotation type; rotateType keeps that value
     * after the call returns.
     */
    public void getIdentifyPhotoWithOrientation(JSONArray params) throws JSONException {

        frameType = params.optInt(0, 0);
        resultType = params.optInt(1, 0);
        rotateType = params.optInt(2, 0);
        setPhotoPath();
        Intent intent = new Intent(context, TakePhotoActivity.class);
        intent.putExtra("path", photoFullPath);
        intent.putExtra("decortype", frameType);
        intent.putExtra("rotatetype", rotateType);
        startActivityForResult(intent, TAKE_PHOTO);

    }

    /**
     * 预存路径
     */
    private String setPhotoPath() {
        String path = IpuAppInfo.getAppPath();
        // The name is the app path, a dash and a timestamp to the second, so two shots in the same
        // second reuse one file.
        String photoName = path + "-" + format.format(new Date()) + ".jpg";

        DirectionUtil directionUtil = DirectionUtil.getInstance(this.context);

        String cameraPath = directionUtil.getImageDirection(true);

        File fileDirectory = new File(cameraPath);
        if (!fileDirectory.exists()) {
            fileDirectory.mkdirs();
        }

        cameraPath = FileUtil.connectFilePath(cameraPath, photoName);
        File file = new File(cameraPath);
        photoFullPath = file.getAbsolutePath();

        return photoFullPath;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The caller gets no answer at all for a cancelled or failed capture.
        if (resultCode != android.app.Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case TAKE_PHOTO:


                String imgBase64 = null;
                switch (resultType) {
                    case TYPE_PATH:
                        callback(photoFullPath);
                        break;
                    case TYPE_BASE64:
                        imgBase64 = PREFIX_JPG + FileToBase64(photoFullPath);
                        Log.d("ipucustomcamera", imgBase64.length() + "");
                        callback(imgBase64);
                        // Only base64 mode deletes the file, after the callback, because its
                        // contents now travel in the answer; the other two modes keep it.
                        File file = new File(photoFullPath);
                        if (file.exists()) {
                            file.delete();
                        }
                        break;
                    default:
                        Bitmap bmp = getBitmapByPath(photoFullPath);
                        // bmp is null if the decode failed or ran out of memory; the answer then
                        // has the path and a null thumbnail.
                        String base64 = bmp == null ? null : PREFIX_JPG + MobileGraphics.bitmapToString(bmp);
                        // Recycled straight after encoding.
                        if (bmp != null) {
                            bmp.recycle();
                        }
                        // The answer holds the thumbnail, which may be null, and the path, and it
                        // is sent as the DataMap's string form.
                        IData result = new DataMap();
                        result.put("thumbnail", base64);
                        result.put("path", photoFullPath);
                        callback(result.toString());
                        break;
                }
                break;
        }
    }

    /**
     * Reads the whole file into memory in 4 KB chunks and encodes it. Returns null if the file
     * cannot be opened or read, and the stream is closed in every case.
     */
    private String FileToBase64(String path) {
        String base64 = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            byte[] tempByte = new byte[4096];
            int i = 0;
            while ((i = in.read(tempByte)) != -1) {
                outStream.write(tempByte, 0, i);
            }
            base64 = Base64.encode(outStream.toByteArray());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return base64;
    }

    /**
     * 加载图片配置
     *
     * @return 配置信息
     */
    public BitmapFactory.Options getBitmapOptions() {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // 即时读出长度、宽度
        opts.inJustDecodeBounds = true;
        // A 32 KB scratch buffer that BitmapFactory uses for both decodes in getBitmapByPath.
        opts.inTempStorage = new byte[32 * 1024];
        return opts;
    }

    /**
     * 根据指定的路径加载图片
     *
     * @param imagePath 图片路径
     * @return 图片对象
     */
    public Bitmap getBitmapByPath(String imagePath) {
        // 获取资源图片
        BitmapFactory.Options opts = getBitmapOptions();

        // With inJustDecodeBounds set, this pass returns null and only fills opts.outWidth and
        // opts.outHeight, which computeSampleSize reads next.
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, opts);

        opts.inSampleSize = MobileGraphics.computeSampleSize(opts, -1, 480000);
        // This must be cleared, or the second pass would again return no pixels and the method
        // would return null.
        opts.inJustDecodeBounds = false;
        try {
            // 执行输出
            bitmap = BitmapFactory.decodeFile(imagePath, opts);
        } catch (OutOfMemoryError e) {
            // On OutOfMemoryError the error is logged and null is returned.
            Log.e("ipucustomcamera", "文件过大,无法加载", e);
        }

        return bitmap;
    }

}
