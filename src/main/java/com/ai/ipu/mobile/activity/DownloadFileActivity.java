/*
 * Shows a full-screen text label and horizontal progress bar while a worker thread downloads a
 * file into the path from the launching intent. The download URL is built from the configured
 * request URL plus the intent's query string. The download callbacks run on the worker thread,
 * update the shared size fields and post numeric codes to a main-thread handler, which redraws the
 * bar or finishes the activity. The outcome goes back to the caller as a "1|" or "0|" prefixed
 * result extra. A static helper asks the same URL for the file name in its Content-Disposition
 * header.
 */
package com.ai.ipu.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ai.ipu.basic.net.http.HttpTool;
import com.ai.ipu.mobile.frame.activity.IpuMobileActivity;
import com.ai.ipu.mobile.frame.config.MobileConfig;

import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadFileActivity extends Activity
{

    /**
     * Total bytes reported when the download starts; it is the bar maximum and the divisor for the
     * percentage.
     */
    private int fileSize;

    /**
     * Running byte count, increased by each chunk the download callback reports.
     */
    private int downloadedSize;

    private TextView tView;

    private ProgressBar pBar;

    /**
     * The id lets the progress bar's BELOW rule refer to the text view.
     */
    private final int textViewId = "fileTextView".hashCode();

    private final int progressBarId = "fileProgressBar".hashCode();

    /**
     * Last whole percentage posted to the UI, so repeated equal percentages are not re-posted.
     */
    private int lastProgress = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        RelativeLayout layout = createLayout();
        setContentView(layout);

        // 设置大小和位置
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Pushes the label down to about the middle of the screen, for example a 1920-pixel
        // display gives a top margin of 920.
        int height = this.getWindowManager().getDefaultDisplay().getHeight();
        params.setMargins(-1, (height / 2) - 40, -1, -1);
        tView.setLayoutParams(params);
        tView.setGravity(Gravity.CENTER);

        // 初始化参数
        String filePath = this.getIntent().getStringExtra("FILE_PATH");
        // The query string appended to the configured request URL by getDownloadUrl.
        String param = this.getIntent().getStringExtra("DOWNLOAD_PARAM");

        // 启动一个线程去下载文件
        new Thread()
        {
            @Override
            public void run()
            {
                // Gives the worker thread its own looper before downloading; loop() afterwards
                // keeps that thread blocked after downloadFile returns.
                Looper.prepare();
                downloadFile(filePath, param);
                Looper.loop();
            }
        }.start();

    }

    /**
     * 创建布局
     * @return 已创建好的布局
     */
    public RelativeLayout createLayout()
    {
        RelativeLayout layout = new RelativeLayout(this);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));

        tView = new TextView(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tView.setId(textViewId);
        tView.setGravity(Gravity.CENTER);
        layout.addView(tView, layoutParams);

        // The bar is placed vertically centered and below the label, using the id set on the text
        // view.
        pBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pBar.setId(progressBarId);
        pBar.setHorizontalScrollBarEnabled(true);
        progressBarParams.addRule(RelativeLayout.CENTER_VERTICAL);
        progressBarParams.addRule(RelativeLayout.BELOW, textViewId);
        layout.addView(pBar, progressBarParams);

        return layout;

    }

    /**
     * Created with the activity, so it is bound to the main thread and all view updates posted by
     * the worker run there.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (!Thread.currentThread().isInterrupted())
            {
                switch (msg.what)
                {
                    // Code 0 sets the maximum and then deliberately falls through to the code 1
                    // redraw.
                    case 0:
                        pBar.setMax(fileSize);
                    case 1:
                        pBar.setProgress(downloadedSize);
                        // The 100L multiplier keeps the product in long range; 512 of 2048 bytes
                        // gives 25 and the label "512/2048(25%)".
                        int result = (int) ((downloadedSize * 100L) / fileSize);
                        tView.setText(downloadedSize + "/" + fileSize + "(" + (result) + "%)");
                        break;
                    case 2:
                        // Code 2 is posted after the result intent has been set, so finishing
                        // delivers it.
                        DownloadFileActivity.this.finish();
                        break;
                    case -1:
                        String error = msg.getData().getString("error");
                        Toast.makeText(DownloadFileActivity.this, error, Toast.LENGTH_LONG).show();
                        break;
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 文件下载
     * @param filePath 保存路径
     * @param params 参数
     */
    private void downloadFile(String filePath, String params)
    {

        // The server response is reduced here to a percentage that is only re-posted when it
        // changes, so the UI gets at most about one update per percent.
        final String url = getDownloadUrl(params);
        try
        {
            HttpTool.httpDownload(url, filePath, 5000, new HttpTool.DownloadOper()
            {

                @Override
                public void startDownload(int fileSize)
                {
                    DownloadFileActivity.this.fileSize = fileSize;
                    sendMsg(0);

                }

                @Override
                public void downloading(int fileSize, int count)
                {
                    downloadedSize += count;
                    int result = (int) ((downloadedSize * 100L) / fileSize);
                    if (lastProgress != result)
                    {
                        sendMsg(1);
                        lastProgress = result;
                    }

                }

                @Override
                public void endDownload(boolean flag, String response)
                {
                    String callBackResult;
                    if (flag)
                    {
                        // Success and failure differ only in the leading "1" or "0" before the
                        // server response; the result code is RESULT_CANCELED either way, so
                        // callers must read the extra.
                        callBackResult = "1" + "|" + response;
                    }
                    else
                    {
                        callBackResult = "0" + "|" + response;
                    }
                    Intent intent = new Intent();
                    intent.putExtra("CALLBACK_RESULT", callBackResult);
                    DownloadFileActivity.this.setResult(Activity.RESULT_CANCELED, intent);
                    sendMsg(2);
                }
            });
        }
        catch (Exception e)
        {

        }

    }

    private void sendMsg(int flag)
    {
        handler.sendEmptyMessage(flag);
    }

    /**
     * 获取文件名
     *
     * @throws Exception
     */
    public static String getFileName(IpuMobileActivity context, String params) throws Exception
    {
        String fileName = null;
        // Builds the same URL the download uses, so the name comes from the same server response.
        String url = getDownloadUrl(params);

        HttpURLConnection con = null;
        try
        {
            URL myURL = new URL(url);
            con = (HttpURLConnection) myURL.openConnection();
            con.setConnectTimeout(5 * 1000);
            String headKey = "CONTENT-DISPOSITION";
            // Reading a header makes the connection send its request; the connect timeout is five
            // seconds.
            String headVaule = con.getHeaderField(headKey);
            if (headVaule != null && !headVaule.equals(""))
            {
                String split_str = "filename=\"";
                int n = headVaule.indexOf(split_str);
                if (n > -1)
                {
                    // Takes the text after filename=" up to the last character, so for attachment;
                    // filename="a.apk" it yields a.apk.
                    fileName = headVaule.substring(n + split_str.length(), headVaule.length() - 1);
                }
            }
            if (fileName == null)
            {
                // Used when the header is absent, empty or has no filename=" part.
                fileName = "default";
            }
        }
        finally
        {
            if (con != null)
            {
                con.disconnect();
            }
        }
        return fileName;
    }

    /**
     * 获取URL
     */
    private static String getDownloadUrl(String params)
    {
        // The parameters are appended as given, so they must already be a query string; request
        // URL R and params a=1 give R?a=1.
        return MobileConfig.getInstance().getRequestUrl() + "?" + params;
    }

}
