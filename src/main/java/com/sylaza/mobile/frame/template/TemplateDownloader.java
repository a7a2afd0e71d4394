/*
 * Walks the remote resource version map and, for each path, either records the version, skips it,
 * or downloads the file under the base path and records its new local version. A remote version
 * equal to a local file's MD5 digest counts as up to date. updateResource runs on a background
 * IpuThread: it shows a waiting dialog, loads the resource key and remote versions, shows a
 * progress dialog if an update is needed, then calls downloadResource. Dialogs are driven by
 * handler messages: ownHandler uses 1 show, 2 progress, 3 dismiss; takeVersionHandler uses 1 show,
 * 2 dismiss. Subclasses supply downloadComplete.
 */
package com.sylaza.mobile.frame.template;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;

import com.ai.ipu.basic.cipher.MD5;
import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.basic.net.http.HttpTool;
import com.ai.ipu.basic.thread.IpuThread;
import com.ai.ipu.mobile.ui.HintUtil;
import com.ai.ipu.mobile.util.IpuMobileLog;
import com.sylaza.mobile.frame.config.MobileConfig;
import com.sylaza.mobile.frame.config.ServerPageConfig;
import com.sylaza.mobile.frame.multiple.MultipleManager;
import com.sylaza.mobile.safe.MobileSecurity;
import com.sylaza.mobile.ui.build.dialog.progressdialog.SimpleProgressDialog;
import com.sylaza.mobile.util.Constant;
import com.sylaza.mobile.util.CpuArchitecture;
import com.sylaza.mobile.util.Messages;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

public abstract class TemplateDownloader {
	
	private static final String TAG = TemplateDownloader.class.getSimpleName();
	
	private static final String ENCRYPT_DIR = "encrypt";
	
	/**
	 * External handler; it receives message 2 for each download only while ownHandler is null.
	 */
	private Handler handler;
	private Handler takeVersionHandler;
	private ProgressDialog takeVersionProgressDialog;
	
	private Activity context;
	/**
	 * Only the single-argument constructor creates it; updateResource may clear it when nothing
	 * needs updating.
	 */
	private Handler ownHandler;
	private ProgressDialog updateResProgressDialog;
	/**
	 * Counts files actually fetched, not paths checked; used as the horizontal dialog's progress.
	 */
	private int downloadCount;
	/**
	 * Read before each path in downloadResource and after the version fetch in updateResource.
	 */
	private boolean isInterrupted;
	private Constant.LoadingDialogStyle loadingDialogStyle=Constant.LoadingDialogStyle.HORIZONTAL;
	
	public TemplateDownloader(Activity context) {
		// A no-argument Handler binds to the calling thread's Looper, so this constructor must run
		// on such a thread, normally the UI thread.
		this.ownHandler = this.initHandler();
		this.context = context;
	}
	
	public TemplateDownloader(Activity context,Handler handler){
		this.handler = handler;
		this.context = context;
	}
	
	public int getDownloadCount() {
		return downloadCount;
	}
	
	public void setLoadingDialogStyle(Constant.LoadingDialogStyle loadingDialogStyle) {
		this.loadingDialogStyle = loadingDialogStyle;
	}

	public void interrupt() {
		this.isInterrupted = true;
	}
	
	protected void cancelDownload() {
		
	}
	
	protected abstract void downloadComplete();
	
	
	public void downloadResource() throws Exception {
		Map<String, ?> remoteResVersions ;

    	long start = System.currentTimeMillis();
    	if(MultipleManager.isMultiple()){
    		// In multiple mode an app id with no entry gives null, and the iterator call below
    		// throws.
    		remoteResVersions =ResVersionManager.multipleRemoteResVersions.get(MultipleManager.getCurrAppId());
    	}else{
    		remoteResVersions =ResVersionManager.remoteResVersions;
    	}
		Iterator<?> it = remoteResVersions.keySet().iterator();
		while (it.hasNext()) {
		    // An interrupt stops the loop without sending message 3 or calling downloadComplete.
		    if (this.isInterrupted || Thread.currentThread().isInterrupted()) {
		        return;
		    }
		    String path = it.next().toString();
		    this.checkResource(path);
		   
		}

		IpuMobileLog.d(TAG, "resource download time : " + (System.currentTimeMillis() - start));
		ServerPageConfig.getInstance();
		if(this.ownHandler!=null){
			this.ownHandler.sendEmptyMessage(3);
		}
		this.downloadComplete();
		
	}
	
	public void updateResource() throws Exception {
	    // Created on the calling thread, so updateResource must be called from a Looper thread.
	    this.takeVersionHandler = this.initTakeVersionHandler();
	    
	    IpuThread updateThread = new IpuThread("subUpdate") {
            @Override
            protected void execute() throws Exception {
                takeVersionHandler.sendEmptyMessage(1);
                String resKey = MobileSecurity.getResKey();
                if (resKey != null) {
                    TemplateManager.initResKey(resKey);
                }
                Map<String, ?> remoteResVersions = ResVersionManager.getRemoteResVersions();
                // After a cancel the waiting dialog is already closed by the cancel itself, so
                // nothing more is sent.
                if (!isInterrupted) {
                    takeVersionHandler.sendEmptyMessage(2);
                    if (ResVersionManager.isUpdateResource(remoteResVersions)) {
                        if(ownHandler!=null){
                            ownHandler.sendEmptyMessage(1);
                        }
                    } else {
                        // With no update needed the progress dialog never opens, and clearing this
                        // sends later messages to the external handler instead.
                        ownHandler = null;
                    }
                    downloadResource();
                }
            }
            
            @Override
            protected void error(Exception e) {
                e.printStackTrace();
                // Closes both dialogs whichever step failed, then shows the error text.
                takeVersionHandler.sendEmptyMessage(2);
                if(ownHandler!=null){
                    ownHandler.sendEmptyMessage(3);
                }
                HintUtil.alert(context, "打开子应用错误：" + e.getMessage());
            }
        };
        updateThread.start();
	}
	
	private void checkResource(String path) throws Exception {
		String downPath;
		// Native-library paths outside the current CPU's folder only get their version recorded
		// and are never downloaded.
		if (path.startsWith(CpuArchitecture.LIBS_PATH)&&!path.startsWith(CpuArchitecture.CPU_ARCHITECTURE_PATH)){
		    ResVersionManager.setLocalResVersion(path, ResVersionManager.getRemoteResVersion(path));
			return;
		}else if (path.startsWith(ENCRYPT_DIR)) {
		    // Drops "encrypt" plus the following separator, so "encrypt/a.js" is stored as "a.js"
		    // under the base path.
		    downPath = FileUtil.connectFilePath(TemplateManager.getBasePath(), path.substring(8));
		} else {
		    downPath = FileUtil.connectFilePath(TemplateManager.getBasePath(), path);
        }

		// Canonical paths must lie strictly under the base plus a separator; with base /data/res,
		// "../x" resolves to /data/x and is skipped.
		if (!isInsideBasePath(TemplateManager.getBasePath(), downPath)) {
			IpuMobileLog.e(TAG, "resource path out of base path : " + path);
			return;
		}

		File file = new File(downPath);
		// A missing file needs its parent directory created before the download below.
		if (!file.exists()) {
			String dirPath = downPath.substring(0, downPath.lastIndexOf(Constant.FILE_SEPARATOR));
			if (!FileUtil.checkDir(dirPath)) FileUtil.createDir(dirPath);
		} else {
			// In debug mode any existing file is downloaded again, skipping every version and MD5
			// check.
			if (!"true".equals(MobileConfig.getInstance().getConfigValue("is_debug"))) {
				if (path.endsWith("wade-mobile.js")) System.out.println();
				String remoteResVersion = ResVersionManager.getRemoteResVersion(path);
				String localResVersion = ResVersionManager.getLocalResVersion(path);
				if (remoteResVersion.equals(localResVersion)) { //远程资源和本地资源的版本已统一
					if (!this.checkMD5BySuffix(path)) return; //不需要核对md5，就不再下载
					// Files whose suffix is listed are downloaded again when their digest differs
					// from the remote version.
					if (remoteResVersion.equals(MD5.hexDigestByFilePath(downPath))) return; 
				} else {
					if (remoteResVersion.equals(MD5.hexDigestByFilePath(downPath))) { //若文件md5与远程资源md5相同，就更新本地资源版本
						ResVersionManager.setLocalResVersion(path, remoteResVersion);
						return;
					}
				}
			}
		}
		// The remote URL keeps the original path, including any "encrypt" prefix removed from the
		// local path.
		String url = FileUtil.connectFilePath(TemplateManager.getResBaseUrl(), path);
		HttpTool.httpDownload(url, downPath);
		IpuMobileLog.d(TAG, "download resource : " + downPath);
		ResVersionManager.setLocalResVersion(path, ResVersionManager.getRemoteResVersion(path));
		downloadCount++;
		if(this.ownHandler!=null){
			this.ownHandler.sendEmptyMessage(2);
		}else if(this.handler!=null){
			this.handler.sendEmptyMessage(2);
		}
	}
	
	private static boolean isInsideBasePath(String basePath, String filePath) throws IOException {
		String base = new File(basePath == null ? "" : basePath).getCanonicalPath();
		String target = new File(filePath).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		// A target equal to the base itself fails, since it lacks the trailing separator.
		return target.startsWith(prefix);
	}
	
	private boolean checkMD5BySuffix(String path) {
		boolean check = false;
		if (path.indexOf(".") > -1) {
			// The suffix runs from the last dot, so "v1.2/file" gives ".2/file"; contains() also
			// lets ".js" match a configured ".json".
			String suffix = path.substring(path.lastIndexOf("."));
			String md5File = MobileConfig.getInstance().getCheckMD5File();
			if (null == md5File) md5File = "";
			check = md5File.contains(suffix);
		}
		return check;
	}
	
	private Handler initHandler() {
		Handler handler = new Handler() {
            public void handleMessage(Message msg) {
            	switch (msg.what) {
    				case 1: 
    					updateResProgressDialog = createUpdateResProgressDialog();
    					updateResProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
    						public void onCancel(DialogInterface arg0) {
    							// Cancelling turns off multiple mode, stops the download loop at
    							// the next path, and calls the cancelDownload hook.
    							MultipleManager.setMultiple(false);
    							interrupt();
    							cancelDownload();
    						}
    					});
    					updateResProgressDialog.show();
    					break;
    				case 2: 
    					if (null != updateResProgressDialog) {
    						// Progress is shown only in horizontal style; its maximum is
    						// ResVersionManager.updateCount, set when the dialog is built.
    						if(Constant.LoadingDialogStyle.HORIZONTAL.equals(loadingDialogStyle)){
    							updateResProgressDialog.setProgress(downloadCount);
    						}
    					}
    					break;
    				case 3:
    					if (null != updateResProgressDialog) updateResProgressDialog.dismiss();
    					break;
    			}
            };
        };
        return handler;
	}
	
	private ProgressDialog createUpdateResProgressDialog() {
	    SimpleProgressDialog spd = new SimpleProgressDialog(context).setMessage(Messages.RES_INIT);
	    if(Constant.LoadingDialogStyle.HORIZONTAL.equals(loadingDialogStyle)){
	    	spd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	    	spd.getProgressDialog().setMax(ResVersionManager.updateCount);
	    	spd.getProgressDialog().getWindow().setGravity(Gravity.CENTER);
	    }
        return spd.build();
	}
	
	private Handler initTakeVersionHandler() {
	    Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1: 
                        takeVersionProgressDialog = createTakeVersionProgressDialog();
                        takeVersionProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface arg0) {
                                MultipleManager.setMultiple(false);
                                interrupt();
                                cancelDownload();
                            }
                        });
                        takeVersionProgressDialog.show();
                        break;
                    case 2: 
                        if (null != takeVersionProgressDialog) {
                            takeVersionProgressDialog.dismiss();
                            // Clearing the field makes a repeated message 2 do nothing.
                            takeVersionProgressDialog=null;
                        }
                        break;
                }
            };
        };
        return handler;
	}
	
	private ProgressDialog createTakeVersionProgressDialog() {
	    SimpleProgressDialog spd = new SimpleProgressDialog(context).setMessage("加载功能中，请耐心等待……");
        return spd.build();
	}
	
}
