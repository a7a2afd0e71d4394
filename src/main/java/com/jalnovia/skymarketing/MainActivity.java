/*
 * Runs the app's main shell on top of TemplateMainActivity: it fixes portrait mode, may ask before
 * the first resource download on mobile data, and maps back presses across the flipper pages.
 * Failures from the base class and from the dataRequest plugin become ErrorLogEntity text handed
 * to sendUpdData, and general errors then offer a restart or exit dialog. isUpdateClient compares
 * dotted version strings, onPause and onStop warn when AntiHijackingUtil reports the activity
 * unsafe, and static helpers look for an su binary.
 */
package com.jalnovia.skymarketing;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.ai.ipu.mobile.app.AppInfoUtil;
import com.ai.ipu.mobile.app.AppRecord;
import com.ai.ipu.mobile.app.ApplicationManager;
import com.ai.ipu.mobile.app.MobileCheck;
import com.ai.ipu.mobile.app.MobileOperation;
import com.ai.ipu.mobile.device.DeviceInfoUtil;
import com.ai.ipu.mobile.frame.activity.TemplateMainActivity;
import com.ai.ipu.mobile.frame.config.MobileConfig;
import com.ai.ipu.mobile.frame.impl.WebviewSetting;
import com.ai.ipu.mobile.ui.comp.dialog.ConfirmBlockDialog;
import com.ai.ipu.mobile.ui.view.FlipperLayout;
import com.ai.ipu.mobile.util.BizManager;
import com.ai.ipu.mobile.util.Constant;
import com.ai.ipu.mobile.util.Messages;
import com.ailk.common.data.IData;
import com.jalnovia.skymarketing.util.AntiHijackingUtil;
import com.jalnovia.skymarketing.util.ErrorLogEntity;
import com.jalnovia.skymarketing.util.MobileStorage;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;

public class MainActivity extends TemplateMainActivity {

    @Override
    public void onBackPressed() {
        FlipperLayout flipperLayout = getFlipperLayout();

        // The current page must carry a tag; its text decides whether back pops the flipper or
        // asks to close the app.
        if (flipperLayout != null && flipperLayout.getCurrView() != null) {
            String tagPage = flipperLayout.getCurrView().getTag().toString();
            // Index, Login, WriteCard, Charge and Order count as top-level pages: back there goes
            // to the close confirmation even if the flipper could go back.
            if (flipperLayout.isCanBack() && !("Index".equals(tagPage) || "Login".equals(tagPage)
                    || "WriteCard".equals(tagPage) || "Charge".equals(tagPage) || "Order".equals(tagPage))) {
                flipperLayout.back();
                return;
            }
        }
        getIpuMobileClient().shutdownByConfirm(Messages.CONFIRM_CLOSE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Orientation and theme are set before super.onCreate so the base setup starts with them.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ApplicationManager.initApplication(getApplication());
        if (AppInfoUtil.getOsVersionNumber() > Build.VERSION_CODES.FROYO) {
            setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
        } else {
            setTheme(android.R.style.Theme_Light);
        }
        // Only on the first run without Wi-Fi; the result is read straight after show, so the flow
        // expects show to block until the user answers, and declining exits before super.onCreate
        // runs.
        if (AppRecord.isFirst() && !MobileCheck.checkWifiActive()) {
            ConfirmBlockDialog dialog = new ConfirmBlockDialog(this, "下载提醒", "即将下载应用资源,连接wifi将为您节省流量,是否继续下载");
            dialog.show();
            if (dialog.getResult() == ConfirmBlockDialog.Result.OK) {
                super.onCreate(savedInstanceState);
            } else {
                MobileOperation.exitApp();
            }
        } else {
            super.onCreate(savedInstanceState);
        }
    }

    @Override
    protected void error(Exception e) {
        // A failed username lookup is only printed and leaves userName null in the log.
        String ipAddress = DeviceInfoUtil.getIP();
        MobileStorage storage = MobileStorage.getInstance();
        String url = BizManager.takeReqUrl();
        String userName = null;
        try {
            userName = storage.getOfflineCache("username", "");
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        // The log text combines the exception, device IP, user name and the request URL taken from
        // BizManager.
        String log = new ErrorLogEntity(e, ipAddress, userName, url).toString();
        sendUpdData(log);
        // Connection refusals and timeouts get the network wording; every other exception gets the
        // application wording, with the same reload or exit choice.
        if (e instanceof ConnectException || e instanceof SocketTimeoutException) {

            // Both dialogs are built inside runOnUiThread, so they are created on the UI thread
            // whichever thread reported the error.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ConfirmBlockDialog dialog = new ConfirmBlockDialog(MainActivity.this, "抱歉", "主人！网络君在搬运过程中开小差了！", "重新加载", "无情退出");
                    dialog.setCancelable(false);
                    dialog.show();
                    if (dialog.getResult() == ConfirmBlockDialog.Result.OK) {
                        // Restart relaunches the launcher activity; this instance is not finished
                        // here.
                        restartApplication();
                    } else {
                        getIpuMobileClient().exitApp();
                    }
                }
            });

        } else {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ConfirmBlockDialog dialog = new ConfirmBlockDialog(MainActivity.this, "抱歉", "主人！应用君在运行过程中累瘫啦", "重新加载", "无情退出");
                    dialog.setCancelable(false);
                    dialog.show();
                    if (dialog.getResult() == ConfirmBlockDialog.Result.OK) {
                        restartApplication();
                    } else {
                        getIpuMobileClient().exitApp();
                    }
                }
            });
        }
    }


    @Override
    protected Constant.LoadingDialogStyle getLoadingDialogStyle() {
        return Constant.LoadingDialogStyle.HORIZONTAL;
    }


    @Override
    protected boolean isSystemDownload() {
        return false;
    }


    @Override
    protected String getResKey() throws Exception {
        // super.getResKey runs first, so a thrown exception skips the trace line and reaches the
        // caller; getVersion follows the same pattern.
        String result = super.getResKey();
        StringBuilder buff = new StringBuilder();
        buff.append("method:getResKey excute success");
        buff.append(DeviceInfoUtil.getIP()).append(",").append(new Date()).append(",").append(MobileConfig.getInstance().getRequestUrl());
        sendUpdData(buff.toString());
        return result;
    }

    @Override
    protected IData getVersion() throws Exception {
        IData result = super.getVersion();
        StringBuilder buff = new StringBuilder();
        buff.append("method:getVersion excute success");
        buff.append(DeviceInfoUtil.getIP()).append(",").append(new Date()).append(",").append(MobileConfig.getInstance().getRequestUrl());
        sendUpdData(buff.toString());
        return result;
    }

    @Override
    public boolean pluginError(Throwable e, String action, JSONArray rpt) {

        // Only dataRequest failures are logged; the method returns false for every action.
        if ("dataRequest".equals(action)) {
            String url = BizManager.takeReqUrl();
            String ipAddress = DeviceInfoUtil.getIP();
            MobileStorage storage = MobileStorage.getInstance();
            String userName = null;
            try {
                userName = storage.getOfflineCache("username", "");
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            String log = new ErrorLogEntity(e, ipAddress, userName, url).toString();
            sendUpdData(log);
        }
        return false;
    }


    @Override
    protected void initialize() {
        // Replaces the web view setting after the base initialization with one that adds
        // third-party cookies and DOM storage.
        super.initialize();

        webviewSetting = new WebviewSetting(this) {
            @Override
            public void setWebViewStyle(WebView webView) {
                super.setWebViewStyle(webView);
                setAcceptThirdPartCookies(webView);
            }

            @Override
            protected void setWebViewCommon(WebSettings setting) {
                super.setWebViewCommon(setting);
                setting.setDomStorageEnabled(true);
            }
        };
    }

    /**
     * 支持第三方cookies
     *
     * @param webView
     */
    private void setAcceptThirdPartCookies(WebView webView) {
        // The cookie call exists only from API 21, so older devices keep the default policy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
    }


    // 只读取统计服务器配置，消息并不发送
    private void sendUpdData(String message) {

        MobileConfig.getInstance().getCountHost();
        MobileConfig.getInstance().getCountPort();

    }

    private void restartApplication() {
        // FLAG_ACTIVITY_CLEAR_TOP makes activities above an existing launcher instance in the task
        // close.
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }


    @Override
    protected boolean isUpdateClient(String clientVersion)
            throws PackageManager.NameNotFoundException {

        boolean isNew = false;
        // Compares the server's dotted version with the installed one part by part, with missing
        // parts counted as 0. E.g. "1.2.10" against "1.2.9": 1=1, 2=2, then 10>9 gives result 1
        // and true; "1.2" against "1.2.0" ends at 0 and gives false.
        Log.e(TAG, "clientVersion:" + clientVersion + ";getVersionName:" + AppInfoUtil.getVersionName());
        try {
            String[] sv = clientVersion.split("\\.");
            String[] cv = AppInfoUtil.getVersionName().split("\\.");
            int result = 0;
            // The loop stops at the first part that differs.
            for (int i = 0; result == 0 && i < Math.max(sv.length, cv.length); i++) {
                result = Integer.compare(i < sv.length ? Integer.parseInt(sv[i]) : 0, i < cv.length ? Integer.parseInt(cv[i]) : 0);
            }
            if (result > 0) {
                isNew = true;
            }
        } catch (Exception e) {
            // A non-numeric part such as "1.2b" or a null clientVersion lands here and reports no
            // update.
            Log.e(TAG, "version to number failed");
        }
        return isNew;
    }

    private static boolean checkRootWhichSU() {
        // Runs which su through executeCommand; any non-null result counts as found.
        String[] strCmd = new String[]{"/system/xbin/which", "su"};
        ArrayList<String> execResult = executeCommand(strCmd);
        if (execResult != null) {
            return true;
        } else {
            return false;
        }
    }


    public static boolean CheckRootPathSU() {
        boolean found = false;
        // Checks these five directories for an su file and stops at the first hit.
        String kSuSearchPaths[] = {"/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/"};
        try {
            for (int i = 0; i < kSuSearchPaths.length; i++) {
                File file = new File(kSuSearchPaths[i] + "su");
                if (file != null && file.exists()) {
                    found = true;
                    break;
                }
            }
        } catch (Exception e) {
            // Exceptions such as a denied file check are printed and leave found as it was.
            e.printStackTrace();
        }
        return found;
    }


    // 执行命令并返回输出的各行，命令无法启动时返回null
    private static ArrayList<String> executeCommand(String[] shellCmd) {
        ArrayList<String> fullResponse = new ArrayList<String>();
        Process localProcess;
        try {
            localProcess = Runtime.getRuntime().exec(shellCmd);
        } catch (Exception e) {
            return null;
        }
        // Only standard output is read, line by line until the process closes it; standard error
        // is ignored.
        BufferedReader in = new BufferedReader(new InputStreamReader(
                localProcess.getInputStream()));
        String line;
        try {
            while ((line = in.readLine()) != null) {
                fullResponse.add(line);
            }
        } catch (Exception e) {
            // A read error keeps the lines gathered so far.
            e.printStackTrace();
        }
        return fullResponse;
    }

    @Override
    protected void onPause() {
        // The check runs before the base pause and stop, while this activity is leaving the
        // foreground.
        activtyIsSafe();
        super.onPause();
    }

    @Override
    protected void onStop() {

        activtyIsSafe();
        super.onStop();
    }


    private void activtyIsSafe() {

        boolean isSafe = AntiHijackingUtil.checkActivity(this);
        // An unsafe result only shows a long warning toast; nothing else is stopped.
        if (!isSafe) {
            Toast.makeText(this, "蜂行动应用已经进入后台运行，请注意信息安全！", Toast.LENGTH_LONG).show();
        }
    }

}
