/*
 * Shows download progress for a file while a background thread fetches it. The thread's HttpTool
 * callbacks update the shared fileSize and uploadFileSize fields and post numbered messages to a
 * handler on the UI thread. That handler sets the bar's range, refreshes the text, closes the
 * screen or shows an error. On completion the outcome is put into the result intent before the
 * close message is sent, and getFileName separately reads a file name from a response header.
 */
package com.sylaza.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ai.ipu.basic.net.http.HttpTool;
import com.sylaza.mobile.frame.activity.WadeMobileActivity;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载进度显示界面
 * 
 */
public class DownloadFileActivity extends Activity {
	private int fileSize;
	private ProgressBar pBar;
	private TextView tView;
	private int uploadFileSize;

	/**
	 * Ids come from string hash codes so the progress bar can be placed below the text view by id.
	 */
	private final int textViewId = "fileTextView".hashCode();
	private final int progressBarId = "fileProgressBar".hashCode();

	/**
	 * Last percentage sent, so progress messages go out only when the whole-number percent
	 * changes.
	 */
	private int lastProgress = 0;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (Thread.currentThread().isInterrupted()) {
				return;
			}

			switch (msg.what) {
			case 0:
				// No break here: after the maximum is set, case 1 also runs, so the bar and text
				// refresh at once.
				pBar.setMax(fileSize);// 获取文件大小

			case 1:// 更新进度条
				pBar.setProgress(uploadFileSize);

				// Example: 512 of 2048 bytes shows "512/2048(25%)"; an empty file shows 0%.
				int result = fileSize == 0 ? 0 : (int) (uploadFileSize * 100L / fileSize);
				tView.setText(uploadFileSize + "/" + fileSize + "(" + result + "%)");
				break;

			case 2:// 下载完成，关闭界面
				DownloadFileActivity.this.finish();
				break;

			case -1:// 出错提示
				String error = msg.getData().getString("error");
				Toast.makeText(DownloadFileActivity.this, error, Toast.LENGTH_LONG).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RelativeLayout layout = createLayout();
		this.setContentView(layout);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		int height = this.getWindowManager().getDefaultDisplay().getHeight();
		// The top margin of half the screen height less 40 px places the text just above the
		// vertically centered bar.
		params.setMargins(LayoutParams.MATCH_PARENT, height / 2 - 40, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		tView.setLayoutParams(params);
		tView.setGravity(Gravity.CENTER);
		final String filePath = this.getIntent().getStringExtra("FILE_PATH"); // 保存路径
		final String param = this.getIntent().getStringExtra("DOWNLOAD_PARAM");
		// 启动线程下载文件
		new Thread() {
			@Override
			public void run() {
				// The background thread gets its own Looper before the download, and loop() keeps
				// it processing that queue after the download returns.
				Looper.prepare();
				downloadFile(filePath, param);
				Looper.loop();
			}
		}.start();
	}

	public RelativeLayout createLayout() {
		RelativeLayout layout = new RelativeLayout(this);
		layout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		tView = new TextView(this);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		tView.setId(textViewId);
		tView.setGravity(Gravity.CENTER);
		layout.addView(tView, layoutParams);

		// 水平进度条
		pBar = new ProgressBar(DownloadFileActivity.this, null, android.R.attr.progressBarStyleHorizontal);
		RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		pBar.setId(progressBarId);
		pBar.setHorizontalScrollBarEnabled(true);
		layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
		// CENTER_VERTICAL together with BELOW the text view keeps the bar in the middle, under the
		// label.
		layoutParams1.addRule(RelativeLayout.BELOW, textViewId);
		layout.addView(pBar, layoutParams1);

		return layout;
	}

	private void downloadFile(String filePath, String param) {
		String url = getDownloadUrl(param);
		try {
			HttpTool.httpDownload(url, filePath, 5000, new HttpTool.DownloadOper() {

				// 开始下载
				public void startDownload(int fileSize) {
					DownloadFileActivity.this.fileSize = fileSize;
					sendMsg(0);
				}

				// 下载过程中
				public void downloading(int fileSize, int read) {
					// read is added to a running total, so each call must pass only the bytes of
					// that chunk.
					uploadFileSize = uploadFileSize + read;

					// For example, 1000 of 4000 bytes gives 25. The long multiply keeps
					// uploadFileSize * 100 from overflowing int.
					int nowP = (int) (uploadFileSize * 100L / fileSize);
					if (lastProgress != nowP) {
						sendMsg(1);
						lastProgress = nowP;
					}
				}

				// 完成下载
				public void endDownload(boolean success, String reason) {
					// A success with reason "ok" gives "1|ok", and a failure gives "0|" followed
					// by the reason. The result code is RESULT_CANCELED in both cases.
					String callbackResult = (success ? "1" : "0") + "|" + reason;
					Intent intent = new Intent();
					intent.putExtra("CALLBACK_RESULT", callbackResult);
					DownloadFileActivity.this.setResult(RESULT_CANCELED, intent);
					// The result is set before the close message, so it is in place when finish
					// runs.
					sendMsg(2);
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * 发送消息
	 * 
	 * @param flag
	 */
	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		// msg.what selects the handler branch: 0 starts, 1 updates progress, 2 closes, and -1
		// shows the "error" string from the message data.
		handler.sendMessage(msg);

	}

	/**
	 * 从响应头 CONTENT-DISPOSITION 中取文件名，取不到时返回 default
	 */
	public static String getFileName(WadeMobileActivity context, String param) throws Exception {
		String url = getDownloadUrl(param);

		HttpURLConnection con = null;
		String filename = null;
		try {
			URL mURL = new URL(url);
			con = (HttpURLConnection) mURL.openConnection();
			con.setConnectTimeout(5 * 1000);
			String headKey = "CONTENT-DISPOSITION";
			String headVaule = con.getHeaderField(headKey);
			if (headVaule == null || headVaule.equals("")) {

			} else {
				String split_str = "filename=\"";
				// For a header of attachment; filename="a.pdf", the text after the marker is taken
				// up to, but not including, the last character, giving a.pdf. The last character
				// is dropped as the closing quote.
				int index = headVaule.indexOf(split_str);
				if (index > -1) {
					filename = headVaule.substring(index + split_str.length(), headVaule.length() - 1);
				}
			}
			if (filename == null) {
				// A missing or empty header, or one without the filename=" marker, falls back to
				// default.
				filename = "default";
			}
		} finally {
			if (con != null) {
				// The connection is released whether or not reading the header throws.
				con.disconnect();
			}
		}
		return filename;
	}

	private static String getDownloadUrl(String param) {
		return "";
	}
}
