/*
 * Keeps resource files under the template base path in step with a remote version map, downloading
 * each file whose recorded version or MD5 differs from the remote one. updateResource runs the
 * work on a worker thread: it fetches remote versions, then downloadResource passes every path
 * through checkResource. Progress goes to the UI through Handler messages: 1 shows a dialog, 2
 * reports progress and 3 dismisses it. downloadCount and failedList build up across one pass, and
 * the interrupt flag stops the pass between files. Subclasses supply downloadComplete, which runs
 * after the server configs are refreshed.
 */
package com.ai.ipu.mobile.frame.template;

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
import com.ai.ipu.mobile.frame.config.MobileConfig;
import com.ai.ipu.mobile.frame.config.ServerConfig;
import com.ai.ipu.mobile.frame.config.ServerDataConfig;
import com.ai.ipu.mobile.frame.config.ServerPageConfig;
import com.ai.ipu.mobile.frame.multiple.MultipleManager;
import com.ai.ipu.mobile.safe.MobileSecurity;
import com.ai.ipu.mobile.ui.HintUtil;
import com.ai.ipu.mobile.ui.build.dialog.progressdialog.SimpleProgressDialog;
import com.ai.ipu.mobile.util.Constant;
import com.ai.ipu.mobile.util.IpuMobileLog;
import com.ai.ipu.mobile.util.Messages;
import com.ai.ipu.mobile.util.CpuArchitecture;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class TemplateDownloader {
	private static final String TAG = TemplateDownloader.class.getSimpleName();
	private static final String ENCRYPT_DIR = "encrypt";

	private Activity context;
	private ProgressDialog takeVersionProgressDialog;
	private ProgressDialog updateResProgressDialog;
	private Handler takeVersionHandler;
	private Constant.LoadingDialogStyle loadingDialogStyle = Constant.LoadingDialogStyle.HORIZONTAL;
	private int downloadCount;
	/**
	 * Set only by the single-argument constructor, and cleared in updateResource when no update is
	 * needed.
	 */
	private Handler ownHandler;
	/**
	 * Receives only the progress message 2, and only while ownHandler is null.
	 */
	private Handler outsideHandler;
	/**
	 * Created on the first failure, so it stays null when every download succeeds; each entry is
	 * {url, local path}.
	 */
	private List<String[]> failedList;
	private boolean isInterrupted;
	
	/**
	 * The no-argument Handler binds to the calling thread's Looper, so this must run on a thread
	 * that has one, normally the UI thread.
	 */
	public TemplateDownloader(Activity context){
		ownHandler = initHandler();
		this.context = context;
	}
	
	public TemplateDownloader(Activity context,Handler handler){
		this.outsideHandler = handler;
		this.context = context;
	}
	
	public int getDownloadCount(){
		return this.downloadCount;
	}
	
	public List<String[]> getDownloadFailedList(){
		return this.failedList;
	}
	
	/**
	 * 允许设置进度对话框风格。 默认是:LoadingDialogStyle.HORIZONTAL.
	 * 
	 * @param loadingDialogStyle
	 */
	public void setLoadingDialogStyle(Constant.LoadingDialogStyle loadingDialogStyle) {
		this.loadingDialogStyle = loadingDialogStyle;
	}

	public void interrupt(){
		isInterrupted = true;
	}
	
	/**
	 * Runs on the calling thread; when updateResource calls it, that is the worker thread.
	 */
	public void downloadResource() throws Exception {
		// 对本地关键资源进行更新
		long start = System.currentTimeMillis();
		Iterator<?> iter = null;
		if (MultipleManager.isMultiple()) {
			iter = ResVersionManager.multipleRemoteResVersions.get(MultipleManager.getCurrAppId()).keySet().iterator();
		} else {
			iter = ResVersionManager.remoteResVersions.keySet().iterator();
		}

		while (iter.hasNext()) {
			// Checked only between files, so a download already in progress finishes; returning
			// here also skips the config refresh, the dismiss message and downloadComplete.
			if(isInterrupted || Thread.currentThread().isInterrupted()){
				return;
			}
			String path = iter.next().toString();
			checkResource(path);
		}

		IpuMobileLog.d(TAG, "resource download time : " + (System.currentTimeMillis() - start));
		
		ServerPageConfig.getInstance();//强制初始化它
		ServerConfig.refresh();
		ServerDataConfig.refresh();
		
		// Message 3 dismisses the resource progress dialog.
		if (ownHandler != null) {
			ownHandler.sendEmptyMessage(3);
		}
		
		downloadComplete();
	}
	
	protected abstract void downloadComplete();

	/**
	 * Creates a Handler, so like the constructor it needs a Looper thread; the network work itself
	 * runs in the IpuThread.
	 */
	public void updateResource() throws Exception {
		takeVersionHandler = initTakeVersionHandler();
		IpuThread updateThread = new IpuThread("subUpdate"){
			@Override
			protected void execute() throws Exception {
				takeVersionHandler.sendEmptyMessage(1);

				//关键资源更新
				String resKey = MobileSecurity.getResKey();
				if(resKey != null){
					TemplateManager.initResKey(resKey);
				}
				// This map only decides whether to show the progress dialog; downloadResource
				// reads ResVersionManager's own maps.
				Map<String,?> remoteResVersions = ResVersionManager.getRemoteResVersions();
				if(!isInterrupted){
					takeVersionHandler.sendEmptyMessage(2);
					if(ResVersionManager.isUpdateResource(remoteResVersions)){
						if(ownHandler != null) ownHandler.sendEmptyMessage(1);
					} else {
						// Dropping ownHandler means no progress dialog and no dismiss message for
						// this object from then on, and progress goes to outsideHandler if one
						// exists.
						ownHandler = null;
					}

					downloadResource();
				}
			}
			@Override
			protected void error(Exception e) {
				e.printStackTrace();
				takeVersionHandler.sendEmptyMessage(2);
				if(ownHandler != null) ownHandler.sendEmptyMessage(3);
				HintUtil.alert(context,"打开子应用错误："+e.getMessage());
			}
		};
		updateThread.start();
	}
	/**
	 * Example: "encrypt/js/a.js" is stored at base plus "js/a.js", but its URL keeps the full
	 * path. Library files for another CPU architecture are marked as current without being
	 * downloaded.
	 */
	private void checkResource(String path) throws Exception{
		// 非当前CPU架构的库文件不需要下载
		if (path.startsWith(CpuArchitecture.LIBS_PATH) && !path.startsWith(CpuArchitecture.CPU_ARCHITECTURE_PATH)) {
			ResVersionManager.setLocalResVersion(path, ResVersionManager.getRemoteResVersion(path));
			return;
        } else {
        	// 对加密的文件进行特殊处理
        	String downPath;
        	if (path.startsWith(ENCRYPT_DIR)){
        		//去掉起始的"encrypt/"
    			downPath = FileUtil.connectFilePath(TemplateManager.getBasePath(), path.substring(ENCRYPT_DIR.length() + 1));
    		} else {
    			downPath = FileUtil.connectFilePath(TemplateManager.getBasePath(), path);
    		}

        	// Canonical paths catch entries such as "../x" that would resolve outside the base
        	// directory.
        	if (!isInsideBase(TemplateManager.getBasePath(), downPath)) {
        		IpuMobileLog.e(TAG, "resource path outside base path:" + path);
        		return;
        	}

        	File file = new File(downPath);
			if (!file.exists()) {
				String dirPath = downPath.substring(0, downPath.lastIndexOf(Constant.FILE_SEPARATOR));
				if (!FileUtil.checkDir(dirPath)) {
					FileUtil.createDir(dirPath);
				}
			} else {
				// With is_debug set to "true", every existing file is downloaded again.
				if(!"true".equals(MobileConfig.getInstance().getConfigValue("is_debug"))){
					if (checkMD5BySuffix(path)) {
						// For MD5-checked suffixes only the file's digest counts, and a recorded
						// local version is not trusted; on a mismatch the code falls through to
						// the download.
						if(ResVersionManager.getRemoteResVersion(path).equals(MD5.hexDigestByFilePath(downPath))){
							if(!ResVersionManager.getRemoteResVersion(path).equals(ResVersionManager.getLocalResVersion(path))){
								ResVersionManager.setLocalResVersion(path, ResVersionManager.getRemoteResVersion(path));
								addDownloadCount(1);
							}
							return;
						}
					}else{
						// A matching recorded version skips the file without counting it.
						if(ResVersionManager.getRemoteResVersion(path).equals(ResVersionManager.getLocalResVersion(path))){
							return;
						}
						if(ResVersionManager.getRemoteResVersion(path).equals(MD5.hexDigestByFilePath(downPath))){
							ResVersionManager.setLocalResVersion(path, ResVersionManager.getRemoteResVersion(path));
							addDownloadCount(1);
							return;
						}
					}
				}
			}

			String url = FileUtil.connectFilePath(TemplateManager.getResBaseUrl(), path);
	        try {
				HttpTool.httpDownload(url, downPath);
				IpuMobileLog.d(TAG, "download resource successful:" + downPath);
				ResVersionManager.setLocalResVersion(path, ResVersionManager.getRemoteResVersion(path));
			} catch (Exception e) {
				IpuMobileLog.e(TAG, "download resource failed:" + downPath);
				if(failedList==null)failedList=new ArrayList<String[]>();
				failedList.add(new String[]{url,downPath});
			}  
			addDownloadCount(1);
        } 
	}
	
	/**
	 * Adding the separator to the prefix keeps "/res2/x" from matching base "/res". A null base
	 * becomes "", which resolves to the working directory.
	 */
	private static boolean isInsideBase(String basePath, String filePath) throws IOException {
		String base = new File(basePath == null ? "" : basePath).getCanonicalPath();
		String target = new File(filePath).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.equals(base) || target.startsWith(prefix);
	}
	
	/**
	 * Only one handler is notified, and ownHandler takes priority.
	 */
	private void addDownloadCount(int count){
		downloadCount += count;
		if (ownHandler != null) {
			ownHandler.sendEmptyMessage(2);
		} else if (outsideHandler != null) {
			outsideHandler.sendEmptyMessage(2);
		}
	}
	
	/**
	 * 检查后缀名是否含有checkmd5file属性中 （按.分割） .txt,.ss,.mm 等,有则校验md5
	 */
	protected boolean checkMD5BySuffix(String path) {
		boolean isGo = false;
		// 截取后缀名
		if (path.indexOf(".") > -1) {
			String suffix = path.substring(path.lastIndexOf("."));
			// 要求进行md5校验的文件格式
			String mcf = MobileConfig.getInstance().getCheckMD5File();
			if (mcf == null) {
				mcf = "";
			}
			// 有则校验md5
			if (mcf.contains(suffix)) {
				isGo = true;
			}
		}
		return isGo;
	}

	
	
	/**
	 * Handles message 1 by building and showing the dialog, 2 by showing downloadCount as progress
	 * (horizontal style only), and 3 by dismissing it.
	 */
	private Handler initHandler() {
		return new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					updateResProgressDialog = createUpdateResProgressDialog();
					updateResProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
						@Override
						public void onCancel(DialogInterface dialog) {
							// Cancelling turns off multiple mode, sets the flag that stops the
							// loop before the next path, and calls the subclass hook.
							MultipleManager.setMultiple(false);
							interrupt();
							cancelDownload();
						}});
					updateResProgressDialog.show();
					break;
				case 2:
					if (updateResProgressDialog != null && Constant.LoadingDialogStyle.HORIZONTAL.equals(loadingDialogStyle)) {
						updateResProgressDialog.setProgress(downloadCount);
					}
					break;
				case 3:
					if (updateResProgressDialog != null) {
						updateResProgressDialog.dismiss();
					}
					break;
				default:
					break;
				}
			}
		};
	}
	
	protected ProgressDialog createUpdateResProgressDialog() {
		SimpleProgressDialog dialog = new SimpleProgressDialog(context).setMessage(Messages.RES_INIT);

		if (Constant.LoadingDialogStyle.HORIZONTAL.equals(loadingDialogStyle)) {
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// The bar's maximum is ResVersionManager.updateCount, against which downloadCount is
			// shown.
			dialog.getProgressDialog().setMax(ResVersionManager.updateCount);
			dialog.getProgressDialog().getWindow().setGravity(Gravity.CENTER);
		}

		return dialog.build();
	}

	
	/**
	 * No-op by default; subclasses override it to react to a user cancel.
	 */
	protected void cancelDownload(){}
	
	
	private Handler initTakeVersionHandler(){
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					takeVersionProgressDialog = createTakeVersionProgressDialog();
					takeVersionProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
						@Override
						public void onCancel(DialogInterface dialog) {
							MultipleManager.setMultiple(false);
							interrupt();
							cancelDownload();
						}});
					takeVersionProgressDialog.show();
					break;
				case 2:
					if(takeVersionProgressDialog != null){
						takeVersionProgressDialog.dismiss();
						// Clearing the field makes a second message 2 harmless, which happens when
						// error runs after a normal dismiss.
						takeVersionProgressDialog = null;
					}
					break;
				default:
					break;
				}
			}
		};
	}
	
	/**
	 * Overridable; the default dialog shows only a waiting message.
	 */
	protected ProgressDialog createTakeVersionProgressDialog() {
		SimpleProgressDialog dialog = new SimpleProgressDialog(context).setMessage("加载功能中，请耐心等待……");
		return dialog.build();
	}
	
}
