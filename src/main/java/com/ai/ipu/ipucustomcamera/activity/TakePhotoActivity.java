/*
 * Shows a camera preview under a face or ID-card overlay, takes one photo and saves it to a path
 * that is passed back to the caller. The path, overlay type and rotation come from the intent in
 * initExtras. surfaceCreated picks a picture size of about 4:3 through getOptimalPreviewSize and
 * findPictureSize, then starts an autofocus loop that re-posts itself every 4 s. takePhoto stops
 * that loop and captures. onPictureTaken scales the image to 800*600, rotates it, compresses it
 * into the file and swaps the button set. tryAgain restarts the preview and the loop, and upload
 * returns the path.
 */
package com.ai.ipu.ipucustomcamera.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.ipucustomcamera.IpuCustomCamera;
import com.ai.ipu.ipucustomcamera.R;
import com.ai.ipu.ipucustomcamera.Utils;
import com.ai.ipu.mobile.util.DirectionUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Implements PictureCallback so that takePicture in takePhoto delivers the captured bytes to
 * onPictureTaken in this class.
 */
public class TakePhotoActivity extends CameraActivity implements Camera.PictureCallback, View.OnClickListener {
    public static final String EXTRA_PATH = "path";
    /**
     * Read in initExtras with a default of 999, which sends onPictureTaken to the default branch
     * of its switch unless 999 equals one of the IpuCustomCamera rotation constants.
     */
    public static final String EXTRA_ROTATE_TYE = "rotatetype";
    public static final String EXTRA_DECOR_TYE = "decortype";
    /**
     * With any value other than these three, initExtras sets no overlay image and does not rotate
     * the buttons.
     */
    public static final int TYPE_FACE = 0;
    public static final int TYPE_IDCARD_F = 1;
    public static final int TYPE_IDCARD_B = 2;
    //压缩后的文件大小上限 153600 bytes
    private static final long MAX_FILE_SIZE = 153600L;
    /**
     * SIZE_4 and SIZE_3 give both the 800*600 output size and the 4:3 target ratio of 1.333.
     */
    private static final int SIZE_16 = 1280;
    private static final int SIZE_9 = 720;
    private static final int SIZE_4 = 800;
    private static final int SIZE_3 = 600;
    private String mPath;
    private TextView cancelButton;
    private TextView reverseButton;
    private Button takeButton;
    private TextView tryAgainButton;
    private TextView okButton;
    private ImageView decorView;
    /**
     * Static, so the value set by the latest initExtras is shared by every instance of the
     * activity.
     */
    private static int frameType;
    private static int rotateType;
    /**
     * Caches the picture size found by findPictureSize; reverseCamera clears it because the new
     * camera may support other sizes.
     */
    private Camera.Size mSize;

    private Handler handler = new Handler();
    /**
     * Together with autoFocusCallback this makes a loop: each focus result schedules another focus
     * 4000 ms later, whether or not it succeeded, until takePhoto removes the callback.
     */
    private Runnable autoFocusRunnable = new Runnable() {
        @Override
        public void run() {
            if (mCamera != null) {
                mCamera.autoFocus(autoFocusCallback);
            }
        }
    };

    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (mCamera != null) {
                handler.postDelayed(autoFocusRunnable, 4000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_photo);
        initSurface();
        setCameraId(0);
        cancelButton = (TextView) findViewById(R.id.cancel);
        takeButton = (Button) findViewById(R.id.take);
        reverseButton = (TextView) findViewById(R.id.reverse);
        tryAgainButton = (TextView) findViewById(R.id.try_again);
        okButton = (TextView) findViewById(R.id.upload);
        decorView = (ImageView) findViewById(R.id.decor);
        mSurfaceView.setOnClickListener(this);
        // Runs after the findViewById calls, because it sets the overlay image and may rotate the
        // buttons.
        initExtras();
    }

    private void initExtras() {
        Intent intent = getIntent();
        mPath = intent.getStringExtra(EXTRA_PATH);
        frameType = intent.getIntExtra(EXTRA_DECOR_TYE, TYPE_FACE);
        if (frameType == TYPE_FACE) {
            decorView.setImageResource(R.drawable.camera_decoration);
        } else if (frameType == TYPE_IDCARD_F) {
            decorView.setImageResource(R.drawable.camera_idcard_front);
            // ID-card overlays are shown in landscape, so the buttons are turned to match.
            rotateViews();
        } else if (frameType == TYPE_IDCARD_B) {
            decorView.setImageResource(R.drawable.camera_idcard_back);
            rotateViews();
        }
        rotateType = intent.getIntExtra(EXTRA_ROTATE_TYE, 999);
    }

    /**
     * 横版展示时按钮icon设置旋转
     */
    private void rotateViews() {
        // Posted so the animations start once the view is attached. rotationBy adds 90 degrees to
        // the current angle, so each call turns the buttons a further quarter turn.
        okButton.post(new Runnable() {
            @Override
            public void run() {
                okButton.animate().rotationBy(90).start();
                cancelButton.animate().rotationBy(90).setDuration(1000).start();
                tryAgainButton.animate().rotationBy(90).start();
                reverseButton.animate().rotationBy(90).setDuration(1000).start();
            }
        });
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.cancel) {
            onBackPressed();
        } else if (viewId == R.id.take) {
            takePhoto();
        } else if (viewId == R.id.reverse) {
            reverseCamera();
        } else if (viewId == R.id.try_again) {
            tryAgain();
        } else if (viewId == R.id.upload) {
            upload();
        } else if (viewId == R.id.surface) {
            focus();
        }
    }

    /**
     * 触摸聚焦
     */
    private void focus() {
        // Focuses once with an empty callback, so a tap does not schedule any follow-up focus.
        mCamera.autoFocus(new Camera.AutoFocusCallback() {

            @Override
            public void onAutoFocus(boolean success, Camera camera) {

            }
        });
    }

    /**
     * 确认后返回图片路径
     */
    private void upload() {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_PATH, mPath);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 重拍
     */
    private void tryAgain() {
        // Undoes showBottomButtons and re-enables the clicks that takePhoto turned off, then
        // restarts the preview and the periodic autofocus.
        tryAgainButton.setVisibility(View.INVISIBLE);
        okButton.setVisibility(View.INVISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        takeButton.setVisibility(View.VISIBLE);
        reverseButton.setVisibility(View.VISIBLE);
        takeButton.setClickable(true);
        mSurfaceView.setClickable(true);
        mCamera.startPreview();
        handler.post(autoFocusRunnable);
    }

    /**
     * 拍照后展示底部按钮
     */
    private void showBottomButtons() {
        cancelButton.setVisibility(View.INVISIBLE);
        takeButton.setVisibility(View.INVISIBLE);
        reverseButton.setVisibility(View.INVISIBLE);

        tryAgainButton.setVisibility(View.VISIBLE);
        okButton.setVisibility(View.VISIBLE);
    }

    /**
     * 切换前后摄像头
     */
    private void reverseCamera() {
        // Releases the current camera before the id is switched. surfaceCreated is then run again
        // so that size and focus are set up for the new camera.
        mCamera.release();
        if (getCameraId() == Camera.CameraInfo.CAMERA_FACING_BACK) {
            setCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT);
        } else {
            setCameraId(Camera.CameraInfo.CAMERA_FACING_BACK);
        }
        // 清除缓存的图片尺寸，重新计算
        mSize = null;
        surfaceCreated(mSurfaceHolder);
    }

    @Override
    protected Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
        // 800/600 = 1.333. Sizes count as a match when their ratio is within 0.1 of this, that is
        // from about 1.233 to 1.433.
        double targetRatio = (double) SIZE_4 / SIZE_3;
        // Try to find an size match aspect ratio and size
        Camera.Size optimalSize = null;
        if (sizes == null) {
            return null;
        }
        // First tries the cached size that both preview and capture support. Only if that fails
        // does it search the given list.
        optimalSize = findPictureSize(targetRatio);
        if (optimalSize == null) {
            double minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                double ratio = (double) size.width / size.height;
                if (Math.abs(ratio - targetRatio) > 0.1) {
                    continue;
                }
                // 高度不低于600且最接近600
                if (size.height >= SIZE_3 && size.height - SIZE_3 < minDiff) {
                    Log.d(TAG, size.width + "*" + size.height);
                    optimalSize = size;
                    minDiff = size.height - SIZE_3;
                }

            }
        }
        // 无法在比例范围内取到Size,则使用与设定的高度相差最小的一个
        if (optimalSize == null) {
            double minDiff = Double.MAX_VALUE;
            Log.e(TAG, "optimalSize is null");
            for (Camera.Size size : sizes) {
                Log.d(TAG, size.width + "*" + size.height);
                // Ratio is ignored here. With 640*480 (diff 120) and 1280*720 (diff 120), the
                // earlier one is kept. The result is null only when the list is empty.
                if (Math.abs(size.height - SIZE_3) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - SIZE_3);
                }
            }
        }
        return optimalSize;
    }

    /**
     * 在同时支持预览和拍照的尺寸中，寻找宽高比接近4:3且高度最接近600的一个picturesize，结果缓存在mSize中
     *
     * @param targetRatio 目标宽高比
     * @return 找到的尺寸，找不到时为null
     */
    private Camera.Size findPictureSize(double targetRatio) {
        if (mSize != null) {
            return mSize;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        List<Camera.Size> preSizes = parameters.getSupportedPreviewSizes();
        List<Camera.Size> picSizes = parameters.getSupportedPictureSizes();
        int minDiff = Integer.MAX_VALUE;
        // Walks the preview sizes and accepts one only if the picture-size list also contains it.
        // Camera.Size equality compares width and height.
        for (Camera.Size size : preSizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > 0.1) {
                continue;
            }
            if (size.height >= SIZE_3 && size.height - SIZE_3 < minDiff) {
                if (picSizes.contains(size)) {
                    Log.d(TAG, "find picture size:" + size.width + "*" + size.height);
                    mSize = size;
                    minDiff = size.height - SIZE_3;
                } else {
                    continue;
                }
            }
        }
        return mSize;
    }

    /**
     * 触发拍照
     */
    private void takePhoto() {
        // Blocks a second capture and tap-to-focus until tryAgain re-enables them.
        takeButton.setClickable(false);
        mSurfaceView.setClickable(false);
        // Stops the autofocus loop so that no new focus request is queued while the picture is
        // being taken.
        handler.removeCallbacks(autoFocusRunnable);
        mCamera.takePicture(null, null, this);
        mCamera.cancelAutoFocus();
    }

    /**
     * 获取旋转角度
     */
    private int getRotation() {
        // degrees stays 0, so both branches return info.orientation. For example, a back camera at
        // 90 gives 90, and a front camera at 270 gives (270+360)%360 = 270.
        int degrees = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(getCameraId(), info);

        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation - degrees + 360) % 360;
        } else {
            result = (info.orientation + degrees) % 360;
        }
        return result;
    }

    @Override
    public void onPictureTaken(byte[] bytes, Camera camera) {
        File file = null;
        // With no path supplied, a fixed file in the cache directory is used. upload then returns
        // that path.
        if (mPath == null) {
            String parentPathString = DirectionUtil.getInstance(this)
                    .getDirectionInSdcard("cache");
            mPath = FileUtil.connectFilePath(parentPathString, "tmp_img.jpg");
        }
        try {
            // Any old file is removed so the new image replaces it.
            file = FileUtil.getFile(mPath);
            if (file.exists()) {
                file.delete();
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        BufferedOutputStream bos = null;
        try {
            // Opened by path, as file stays null when getFile failed; a path that cannot be
            // written then fails here like any other write.
            bos = new BufferedOutputStream(new FileOutputStream(mPath));
            Bitmap bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            // Decodes the capture and scales it to exactly 800*600 before rotating.
            bm = checkSize(bm);
            Matrix matrix = new Matrix();
            // An explicit rotation type takes priority. In the default branch, ID-card frames
            // subtract 90: a back camera at orientation 90 gives 0 (landscape), while the face
            // frame gives 90.
            switch (rotateType) {
                case IpuCustomCamera.ROTATEUP:
                    matrix.setRotate(0);
                    break;
                case IpuCustomCamera.ROTATEDOWN:
                    matrix.setRotate(180);
                    break;
                case IpuCustomCamera.ROTATELEFT:
                    matrix.setRotate(90);
                    break;
                case IpuCustomCamera.ROTATERIGHT:
                    matrix.setRotate(270);
                    break;
                default:
                    if (frameType != TYPE_FACE) {
                        matrix.setRotate(getRotation() - 90);
                        Log.d("takephotoactivity", "rotation1:" + (getRotation() - 90));
                    } else {
                        matrix.setRotate(getRotation());
                        Log.d("takephotoactivity", "rotation2:" + getRotation());
                    }
                    break;
            }
            // Applies the matrix to build a new bitmap. For a 90 or 270 rotation, 800*600 becomes
            // 600*800.
            Bitmap rotateBmp = Bitmap.createBitmap(bm, 0, 0,
                    bm.getWidth(), bm.getHeight(), matrix, true);
            // Writes the rotated bitmap into bos, compressed to at most MAX_FILE_SIZE.
            Utils.compressBmpFileSize(rotateBmp, MAX_FILE_SIZE, bos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            // Closes the stream in finally, so it is closed even when compression throws.
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Runs whether or not the write succeeded, offering retry and confirm.
        showBottomButtons();
    }

    /**
     * 尺寸校验 800*600
     *
     * @param bm 原图
     * @return 800*600 的图片
     */
    private Bitmap checkSize(Bitmap bm) {
        // Scales without keeping the aspect ratio. 1024*768 shrinks evenly, but 1280*720 would be
        // stretched to 800*600.
        int w = SIZE_4;
        int h = SIZE_3;
        int width = bm.getWidth();
        int height = bm.getHeight();
        if (width == w && height == h) {
            return bm;
        }
        return Bitmap.createScaledBitmap(bm, w, h, true);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        int w = mSurfaceView.getWidth();
        int h = mSurfaceView.getHeight();
        Log.d(TAG, "surfaceCreated:" + w + "*" + h);

        // Caps the view at a 4:3 height; w*4 is computed before the division. For w=1080 the cap
        // is 1440, so a 1920-high view becomes 1440, and the overlay gets the same height to stay
        // aligned with the preview.
        if (h > w * 4 / 3) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSurfaceView.getLayoutParams();
            params.height = w * 4 / 3;
            setDecorHeight(params.height);
            mSurfaceView.setLayoutParams(params);
        }
        super.surfaceCreated(holder);
        int width = SIZE_4;
        int height = SIZE_3;
        Camera.Parameters parameters = mCamera.getParameters();
        // Passes the supported picture sizes, so the chosen size becomes the capture size. It must
        // not be null, which the final fallback guarantees unless the list is empty.
        Camera.Size size = getOptimalPreviewSize(parameters.getSupportedPictureSizes(), width, height);
        parameters.setPictureSize(size.width, size.height);
        setFocusMode(parameters);
        mCamera.setParameters(parameters);
        // Starts the autofocus loop 1000 ms after setup. From then on autoFocusCallback keeps it
        // going.
        handler.postDelayed(autoFocusRunnable, 1000);
    }

    private void setFocusMode(Camera.Parameters parameters) {
        // FOCUS_MODE_AUTO is set only when supported; otherwise the camera's current focus mode is
        // kept.
        if (parameters.getSupportedFocusModes().contains(
                Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
    }

    private void setDecorHeight(int height) {
        // Looks up the overlay by id, which is the same view as decorView.
        View v = findViewById(R.id.decor);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
        params.height = height;
        v.setLayoutParams(params);
    }
}
