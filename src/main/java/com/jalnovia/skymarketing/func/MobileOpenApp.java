/*
 * Launches two kinds of apps from the host page: IPU sub-apps, shown in SubAppActivity, and native
 * apps, handled by NativeMenuManager. initAppConfig must run first. It fills MultipleManager with
 * configs for "I" entries and nativeAppConfigs with configs for "N" entries, and both open methods
 * alert and return when the config for the APP_ID is absent. openIpuApp switches the global
 * multiple-app state and base path, copies assets on first run and asks the server for the
 * resource version. It then either downloads resources through upSubAppRes or goes straight to
 * openSubApp. Launched activities report back through onActivityResult, which clears multiple mode
 * and forwards the returned string to callback.
 */
package com.jalnovia.skymarketing.func;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;

import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.basic.net.http.HttpTool;
import com.ai.ipu.mobile.app.AppRecord;
import com.ai.ipu.mobile.app.IpuAppInfo;
import com.ai.ipu.mobile.data.SharedPrefUtil;
import com.ai.ipu.mobile.dynamic.app.NativeMenu;
import com.ai.ipu.mobile.dynamic.app.NativeMenuManager;
import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.multiple.MultipleAppConfig;
import com.ai.ipu.mobile.frame.multiple.MultipleManager;
import com.ai.ipu.mobile.frame.plugin.Plugin;
import com.ai.ipu.mobile.frame.template.TemplateDownloader;
import com.ai.ipu.mobile.frame.template.TemplateManager;
import com.ai.ipu.mobile.plugin.MobileUI;
import com.ai.ipu.mobile.res.assets.AssetsUtil;
import com.ai.ipu.mobile.safe.MobileSecurity;
import com.ai.ipu.mobile.ui.HintUtil;
import com.ai.ipu.mobile.ui.comp.dialog.ConfirmBlockDialog;
import com.ailk.common.data.IData;
import com.ailk.common.data.IDataset;
import com.ailk.common.data.impl.DataMap;
import com.ailk.common.data.impl.DatasetList;
import com.jalnovia.skymarketing.BrowserActivity;
import com.jalnovia.skymarketing.MainActivity;
import com.jalnovia.skymarketing.SubAppActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class MobileOpenApp extends Plugin {

    /**
     * Intent extra key written by closeIpuApp in the sub-app and read by onActivityResult in the
     * opener.
     */
    private static final String IPU_APP_RESULT = "ipu_app_result";
    /**
     * Request code that lets onActivityResult recognise a return from SubAppActivity.
     */
    private int OPEN_IPU_APP = 1;

    private int OPEN_NATIVE_APP = 2;

    /**
     * Shared-preferences file that stores, per appId, the resource version of the last successful
     * download.
     */
    private String SUBAPP_RESVERSION = "subapp_resVersion";
    /**
     * appId 是否打开
     */
    private Map<String, Boolean> subAppOpenStatus = new HashMap<String, Boolean>();

    /**
     * Keyed by APP_ID and filled only by initAppConfig from "N" entries; a later entry with the
     * same APP_ID replaces the earlier one.
     */
    private Map<String, NativeAppConfig> nativeAppConfigs = new HashMap<String, NativeAppConfig>();

    public MobileOpenApp(IIpuMobile ipuMobile) {
        super(ipuMobile);
    }

    /**
     * 打开子应用，必要时先初始化并更新子应用资源
     * 
     * @param param
     * @throws Exception
     */
    public void openIpuApp(JSONArray param) throws Exception {
        // The current base path is read before initBasePath replaces it, so the main app's path
        // survives in setMultBasePath.
        String baseRes = TemplateManager.getBasePath();
        String ipuAppParam = param.getString(0);
        if (ipuAppParam == null || ipuAppParam.equals("")) {
            return;
        }
        // The argument is a JSON object; its APP_ID selects the config, and MENU_PAGE_ACTION and
        // EXT_PARAM are read later by openSubApp.
        IData ipuParam = new DataMap(ipuAppParam);
        String appId = ipuParam.getString("APP_ID");
        MultipleAppConfig appConfig = MultipleManager.getAppConfig(appId);
        if (appConfig == null) {
            // 应用配置未加载完成
            HintUtil.alert(context, "应用配置加载未完成！");
            return;
        }
        // This global state is set before anything is launched; onActivityResult and reLogin set
        // multiple mode back to false.
        MultipleManager.setCurrAppId(appId);
        MultipleManager.setMultiple(true);
        MultipleManager.setMultBasePath(baseRes);

        // 子应用资源目录切换到sdcard
        TemplateManager.initBasePath(IpuAppInfo.getSdcardAppPath() + File.separator);
        String resKey = null;
        // On first run the bundled assets are copied to the sdcard under a loading indicator.
        // dirtyFirst runs only when the copy succeeds; a failure goes to error, and opening still
        // continues.
        if (AppRecord.isFirst()) {
            MobileUI ui = new MobileUI((IIpuMobile) context);
            ui.loadingStart("正在初始化子应用资源！", null, false);
            // 首次打开时把assets中的资源复制到sdcard
            try {
                AssetsUtil.copyAssetsDir(IpuAppInfo.getAppPath(), IpuAppInfo.getSdcardAppPath());
                AppRecord.dirtyFirst();
            } catch (Exception e) {
                error(e.getMessage());
            }
            ui.loadingStop();
        }

        boolean isOpen = false;
        boolean isUpdateRes = true;
        // The null check avoids unboxing a missing entry; only openSubApp stores true.
        if (subAppOpenStatus.get(appId) != null && subAppOpenStatus.get(appId)) {
            isOpen = true;
        }
        String localResVersion = SharedPrefUtil.get(SUBAPP_RESVERSION, appId);
        // 子应用未打开过或本地无资源版本时，查询服务端资源版本
        String host = "";
        String newVersion = null;
        // The server is asked only when this plugin instance has not opened the app yet or no
        // local version is stored. When the query is skipped, isOpen is true, so the initial true
        // of isUpdateRes never leads to a download.
        if (!isOpen || "".equals(localResVersion)) {
            host = MultipleManager.getCurrRequestHost();
            String servlet = MultipleManager.getCurrRequestServlet();
            String requestPath = MultipleManager.getCurrRequestPath();
            IData version = getVersion(host + requestPath + servlet);
            newVersion = version.getString("resourceVersion");
            // 如果本地版本和新版本一致，就不升级了,
            if (newVersion == null || newVersion.isEmpty() || !newVersion.equals(localResVersion)) {
                isUpdateRes = true;
            } else {
                isUpdateRes = false;
            }
            // When MobileSecurity supplies a resource key, it is handed to TemplateManager before
            // any download or page load.
            resKey = MobileSecurity.getResKey();
            if (resKey != null) {
                TemplateManager.initResKey(resKey);
            }
        }
        // 子应用未打开过，并且需要对子应用资源更新
        if (isUpdateRes && !isOpen) {
            upSubAppRes(newVersion, appId, ipuParam);
        } else {
            openSubApp(ipuParam);
        }
    }

    /**
     * Runs a TemplateDownloader whose completion hook decides the outcome. If a failed list
     * exists, a non-cancelable dialog on the UI thread offers a retry with the same arguments or
     * exits the client. On success the version is saved, if it is non-empty, and then the app
     * opens. The version is saved only here, so a failed download leaves the old value in place.
     */
    private void upSubAppRes(String resourceVersion, String appId, IData ipuParam) throws Exception {
        TemplateDownloader downloader = new TemplateDownloader(context) {
            @Override
            protected void downloadComplete() {
                if (this.getDownloadFailedList() != null) {
                    MobileOpenApp.this.context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ConfirmBlockDialog dialog = new ConfirmBlockDialog(MobileOpenApp.this.context, "抱歉", "主人！子应用资源更新失败了！", "重新加载", "无情退出");
                            dialog.setCancelable(false);
                            dialog.show();
                            if (dialog.getResult() == ConfirmBlockDialog.Result.OK) {
                                try {
                                    upSubAppRes(resourceVersion, appId, ipuParam);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                MobileOpenApp.this.ipumobile.getIpuMobileClient().exitApp();
                            }
                        }
                    });
                } else {
                    if (resourceVersion != null && !resourceVersion.isEmpty()) {
                        SharedPrefUtil.put(SUBAPP_RESVERSION, appId, resourceVersion);
                    }
                    openSubApp(ipuParam);
                }
            }
        };
        downloader.updateResource();
    }

    /**
     * Marks the app as opened before starting it, so later openIpuApp calls for this appId in this
     * instance skip the server query unless no local version is stored.
     */
    private void openSubApp(IData ipuParam) {
        String appId = ipuParam.getString("APP_ID");
        subAppOpenStatus.put(appId, true);

        Intent intent = new Intent(ipumobile.getActivity(), SubAppActivity.class);
        String indexPage = ipuParam.getString("MENU_PAGE_ACTION");
        intent.putExtra("INDEX_PAGE", indexPage);
        intent.putExtra("APP_ID", ipuParam.getString("APP_ID"));
        intent.putExtra("EXT_PARAM", ipuParam.getString("EXT_PARAM"));
        // OPEN_IPU_APP routes the return to the first branch of onActivityResult.
        startActivityForResult(intent, OPEN_IPU_APP);
    }

    /**
     * 关闭子应用，仅在子应用中执行
     * 
     * @param param
     * @throws JSONException
     */
    public void closeIpuApp(JSONArray param) throws JSONException {
        // Acts only inside SubAppActivity and does nothing elsewhere. The action goes back as
        // IPU_APP_RESULT with RESULT_CANCELED; the opener ignores the result code and forwards the
        // string.
        String action = param.getString(0);
        if (context instanceof SubAppActivity) {
            Intent res = new Intent();
            res.putExtra(IPU_APP_RESULT, action);
            context.setResult(Activity.RESULT_CANCELED, res);
            context.finish();
        }
    }

    /**
     * 打开手机的应用
     * 
     * @param param
     * @throws Exception
     */
    public void openNativeApp(JSONArray param) throws Exception {
        String nativeApp = param.getString(0);
        if (nativeApp == null || "".equals(nativeApp)) {
            return;
        }
        IData nativeParam = new DataMap(nativeApp);
        String appId = nativeParam.getString("APP_ID");
        String account = nativeParam.getString("ACCOUNT");
        String tokenId = nativeParam.getString("TOKEN_ID");
        String menuMainClass = nativeParam.getString("MENU_ANDROID_MAIN_CLASS");
        // An empty EXTRA_PARAMS is normalised to null before it reaches NativeMenu.
        String extraParams = TextUtils.isEmpty(nativeParam.getString("EXTRA_PARAMS")) ? null : nativeParam.getString("EXTRA_PARAMS");
        // ANDROID_TYPE selects the launch mode in the switch below.
        int androidType = nativeParam.getInt("ANDROID_TYPE");

        if (!nativeAppConfigs.containsKey(appId)) {
            HintUtil.alert(context, "应用配置加载未完成！");
            return;
        }
        NativeAppConfig nativeAppConfig = nativeAppConfigs.get(appId);

        String resPath = nativeAppConfig.getDownloadUrl();
        // A config without a version uses "1" in both the path and the menu.
        String resVersion = nativeAppConfig.getAppVersion() == null ? "1" : nativeAppConfig.getAppVersion();
        // 安装包存放路径：appId/version/下载文件名
        String packageName = nativeAppConfig.getPackageName();
        // The path is the common dir plus appId/version/file name, the name being the download
        // URL's last segment with its leading slash. For example, appId "A", version "2" and URL
        // ".../x/app.apk" give "A/2/app.apk". The URL must contain a '/'.
        String apkPath = FileUtil.connectFilePath(IpuAppInfo.getIpuCommonDir(), appId + "/" + resVersion
                + "" + resPath.substring(resPath.lastIndexOf('/'), resPath.length()));

        // Account and token go into the menu as user infos.
        IData addUserInfos = new DataMap();
        addUserInfos.put("ACCOUNT", account);
        addUserInfos.put("TOKEN_ID", tokenId);

        NativeMenu menu = new NativeMenu(appId, apkPath, resVersion, resPath, packageName, menuMainClass, extraParams, addUserInfos, androidType);
        // Types 1 and 3 also pass this plugin to NativeMenuManager; type 2 passes only the context
        // and menu; any other value does nothing.
        switch (androidType) {
            case 1:
                NativeMenuManager.openNativeInstallApp(context, menu, this);
                break;
            case 2:
                NativeMenuManager.openNativePluApp(context, menu);
                break;
            case 3:
                NativeMenuManager.openNativeReApp(context, menu, this);
                break;

            default:
                break;
        }
    }

    /**
     * 根据传入的应用列表初始化子应用和手机应用的配置
     * 
     * @param param
     * @throws Exception
     */
    public void initAppConfig(JSONArray param) throws Exception {
        // optString gives "" when no argument exists. When isNull reports the list as empty, error
        // is raised. Otherwise each entry is sorted by APP_TYPE: "I" builds a MultipleAppConfig,
        // "N" builds a NativeAppConfig, and other types are ignored.
        String apps = param.optString(0);
        if (isNull(apps)) {
            error("App配置信息初始化异常!");
        }else{
            
            IDataset appDatas = new DatasetList(apps);
            for (Object object : appDatas) {
                IData appData = (IData) object;
                //获取应用的类型 I/N
                if("I".equals(appData.getString("APP_TYPE"))){
                    MultipleAppConfig config = new MultipleAppConfig(
                            appData.getString("APP_REQUEST_HOST"), 
                            appData.getString("APP_REQUEST_PATH"), 
                            appData.getString("APP_REQUEST_SERVLET"), 
                            appData.getString("APP_PATH"),
                            appData.getString("SUB_RES_HOST"));
                    MultipleManager.putAppConfig(appData.getString("APP_ID"), config);
                }else if("N".equals(appData.getString("APP_TYPE"))){
                    // 初始化nativeAppConfigs   packageName/downloadUrl/appVersion
                    nativeAppConfigs.put(appData.getString("APP_ID"), new NativeAppConfig(
                            appData.getString("ANDROID_PACKAGE_NAME"), 
                            appData.getString("ANDROID_DOWNLOAD_URL"), 
                            appData.getString("ANDROID_APP_VERSION")));
                }
            }
        }
    }

    /**
     * All three branches clear multiple mode but call back only when data is non-null, so a return
     * without an intent sends no callback; the result code is never checked.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 当打开子应用跳回时
        if (requestCode == OPEN_IPU_APP) {
            MultipleManager.setMultiple(false);
            if (data != null) {
                String result = data.getStringExtra(IPU_APP_RESULT);
                callback(result);
            }
        }
        // 当打开Native应用跳回时
        if (requestCode == NativeMenuManager.REQ_INSTALL_CODE) {
            MultipleManager.setMultiple(false);
            if (data != null) {
                callback(data.getStringExtra("NATIVE_MENU_CALLBACK_RESULT"));
            }
        }
        // 当打开Native安装的App
        if (requestCode == NativeMenuManager.REQ_REPLUGIN_CODE) {
            MultipleManager.setMultiple(false);
            if (data != null) {
                callback(data.getStringExtra("NATIVE_MENU_CALLBACK_RESULT"));
            }
        }
    }

    /**
     * 重新登陆
     * 
     * @param params 默认为Login
     * @throws Exception
     */
    public void reLogin(JSONArray params) throws Exception {
        // Defaults to "Login". CLEAR_TOP finishes activities above an existing MainActivity in the
        // task, and multiple mode is cleared before the start.
        String action = params.optString(0, "Login");
        Intent intent = new Intent();

        intent.putExtra("ACTION", action);
        intent.putExtra("OPEN_FLAG", "RE_LOGIN");
        intent.setComponent(new ComponentName(ipumobile.getActivity(), MainActivity.class));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 重启主应用
        MultipleManager.setMultiple(false);
        ipumobile.getActivity().startActivity(intent);
    }

    public void openRemoteURL(JSONArray param) throws Exception {
        // A missing URL becomes "". The browser is started with request code 0.
        String remote_url = param.optString(0, "");
        Intent intent = new Intent(ipumobile.getActivity(), BrowserActivity.class);
        intent.putExtra("remote_url", remote_url);
        startActivityForResult(intent, 0);
    }

    /**
     * 是否已安装应用程序
     * 
     * @param pageContext
     * @param packageName
     * @param className
     * @return
     */
    public boolean checkActivity(Activity pageContext, String packageName, String className) {
        // Builds an explicit intent for the package and class; the result is true only when
        // resolveActivity finds a matching activity.
        final Intent intent = new Intent();
        intent.setClassName(packageName, className);
        return pageContext.getPackageManager().resolveActivity(intent, 0) != null;
    }
    
    /**
     * 通过请求判断是否需要升级
     * 
     * @param host
     * @return
     * @throws Exception
     */
    protected IData getVersion(String host) throws Exception {

        // Sends action=getVersion as a UTF-8 URL-encoded POST body and parses the response into a
        // DataMap; openIpuApp reads its resourceVersion.
        Map<String, String> param = new HashMap<String, String>();
        param.put("action", "getVersion");
        String postData = HttpTool.urlEncode(HttpTool.toQueryString(param), "UTF-8");
        String result = HttpTool.httpRequest(host, postData, "POST");
        return new DataMap(result);
    }
    
    /**
     * 手机上安装应用的配置：packageName，downloadUrl,version
     *
     */
    static class NativeAppConfig{
        
        /**
         * Filled from ANDROID_PACKAGE_NAME, ANDROID_DOWNLOAD_URL and ANDROID_APP_VERSION in
         * initAppConfig.
         */
        private String packageName;
        private String downloadUrl;
        private String appVersion;
        private String menuMainClass;
        
        public NativeAppConfig(String packageName, String downloadUrl, String appVersion){
            this.packageName = packageName;
            this.downloadUrl = downloadUrl;
            this.appVersion = appVersion;
        }
        
        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public void setDownloadUrl(String downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        public String getAppVersion() {
            return appVersion;
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }

    }
}
