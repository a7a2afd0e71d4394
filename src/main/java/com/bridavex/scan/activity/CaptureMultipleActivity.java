/*
 * Runs a continuous barcode scan screen. Each decoded text that is not already collected goes to
 * the top of an on-screen list, and scanning restarts so more codes can be read. A repeated code
 * opens a dialog instead, and decoding resumes only after its confirm button is pressed. The
 * adapter reads the same scanResults list that the decode path writes, and lets the user delete
 * rows. The result button returns the whole list as one string to the caller and closes the
 * screen.
 */
package com.bridavex.scan.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.Result;
import com.bridavex.scan.R;
import com.bridavex.scan.camera.CameraManager;
import com.bridavex.scan.view.ViewfinderView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 连续扫描
 */
public class CaptureMultipleActivity extends CaptureBaseActivity {

	private Button btnCallResults;
	private ListView lvScanResults;
	private RelativeLayout rlViewFinder;
	/**
	 * Collected codes, newest first and without repeats. It is shared by handleDecode, the adapter
	 * and the result button.
	 */
	private List<String> scanResults;
	private ScanResultsAdapter scanResultAdapter;
	private AlertDialog.Builder scanBuilder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// 填充自己的布局，并且需要初始化扫描的布局
		contentView = View.inflate(CaptureMultipleActivity.this, R.layout.activity_scan_multiple, null);
		// contentView is assigned before super.onCreate, and the view lookups below come after it,
		// so they depend on that layout being installed by then.
		super.onCreate(savedInstanceState);

		rlViewFinder = (RelativeLayout) findViewById(R.id.rl_viewfinder);

		lvScanResults = (ListView) findViewById(R.id.list_scan_result);
		btnCallResults = (Button) findViewById(R.id.btn_call_result);
		scanResults = new ArrayList<String>();

		// 适配结果集
		scanResultAdapter = new ScanResultsAdapter();
		lvScanResults.setAdapter(scanResultAdapter);

		// 事件处理
		btnCallResults.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent resultIntent = new Intent();
				Bundle bundle = new Bundle();
				// The list's toString form is returned. For example, after scanning a and then b,
				// the extra is "[b, a]".
				bundle.putString("CALLBACK_RESULT", scanResults.toString());
				resultIntent.putExtras(bundle);
				CaptureMultipleActivity.this.setResult(RESULT_OK, resultIntent);
				CaptureMultipleActivity.this.finish();
			}
		});
	}

	@Override
	public void handleDecode(Result result, Bitmap barcode) {
		// 监听结果
		String resultString = result.getText();
		// Empty or null text only shows a toast, and the preview is not restarted on this path.
		if ("".equals(resultString) || resultString == null) {
			Toast.makeText(CaptureMultipleActivity.this, "Scan failed!", Toast.LENGTH_SHORT).show();
		} else {
			System.out.println("Result:" + resultString);

			// 作用范围ArrayList和HashSet都可以，但是在数据添加时采用HashSet比较方便
			// 特点：不允许元素重复，无序容器
			Set<String> scanResultSort = new HashSet<String>();
			scanResultSort.add(resultString);

			// The set holds only this one result, so the loop body runs once.
			Iterator<String> iterator = scanResultSort.iterator();
			while (iterator.hasNext()) {
				String resultNext = iterator.next();
				if (!scanResults.contains(resultNext)) {
					// Inserting at index 0 keeps the newest code at the top of the list.
					scanResults.add(0, resultNext);
					this.playBeepSoundAndVibrate();
					scanResultAdapter.notifyDataSetChanged();

					// 继续扫描
					handler.restartPreviewAndDecode();

				} else if (scanResults.contains(resultNext)) {
					// A duplicate leaves the list unchanged, and decoding waits for the dialog's
					// confirm button.
					showDialog();
				}
			}
		}
	}

	private void showDialog() {
		// A new builder is made for every duplicate. Only the positive button restarts decoding.
		scanBuilder = new AlertDialog.Builder(this);
		scanBuilder.setTitle("扫描结果已添加"); // 标题
		scanBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				handler.restartPreviewAndDecode();
			}
		});
		scanBuilder.create().show();
	}

	/**
	 * 适配器
	 * 
	 */
	private class ScanResultsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return scanResults.size();
		}

		@Override
		public Object getItem(int position) {
			return scanResults.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are plain positions, so they change when a row above is deleted.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Rows are recycled: a view is inflated only when none is offered, and its child views
			// are cached in a ViewHolder kept as the tag.
			if (convertView == null) {
				convertView = View.inflate(CaptureMultipleActivity.this, R.layout.item_scan_result, null);
				holder = new ViewHolder();
				holder.resultString = (TextView) convertView.findViewById(R.id.tv_scan_result);
				holder.delete = (Button) convertView.findViewById(R.id.btn_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.resultString.setText((String) getItem(position));

			// 点击事件
			holder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is the one captured at the last bind. Removing it shifts later rows
					// up, and the refresh rebinds them so their listeners get the new positions.
					scanResults.remove(position);
					scanResultAdapter.notifyDataSetChanged();
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView resultString;
			Button delete;
		}
	}

	@Override
	protected ViewfinderView createviewfinderView() {
		ViewfinderView viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		// The work is posted so it runs later on the UI thread, after the current setup has
		// finished.
		viewfinderView.post(new Runnable() {

			@Override
			public void run() {
				CameraManager.get().setScanWindowLocation(0.2f);
				if (null != CameraManager.get().getFramingRect()) {
					// 获取扫描框的坐标信息
					int slideBottom = CameraManager.get().getFramingRect().bottom;

					// The finder area is sized to end 30 px below the scan frame, so a frame
					// bottom of 600 gives a height of 630. The cast requires rlViewFinder's parent
					// to be a LinearLayout.
					int cameraHeight = slideBottom + 30;
					LinearLayout.LayoutParams lpViewFinder = (LinearLayout.LayoutParams) rlViewFinder.getLayoutParams();
					lpViewFinder.height = cameraHeight;
					rlViewFinder.setLayoutParams(lpViewFinder);
				}
			}
		});

		return viewfinderView;
	}
}
