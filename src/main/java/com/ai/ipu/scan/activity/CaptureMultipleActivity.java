/*
 * Runs a continuous camera scanner that collects each distinct decoded text into a list shown
 * newest first, with a delete button on each row. handleDecode either adds a new text, beeps and
 * restarts decoding, or shows a dialog for a repeat whose button restarts decoding. The result
 * button returns the whole list as one string under CALLBACK_RESULT and finishes.
 * createviewfinderView grows the viewfinder container to fit the camera framing rect once it is
 * known.
 */
package com.ai.ipu.scan.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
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

import com.ai.ipu.scan.R;
import com.ai.ipu.scan.camera.CameraManager;
import com.ai.ipu.scan.view.ViewfinderView;
import com.google.zxing.Result;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class CaptureMultipleActivity extends CaptureBaseActivity {

	private Button btnCallResults;
	private RelativeLayout rlViewFinder;
	private ListView lvScanResults;
	
	/**
	 * Shared by the result button, handleDecode and the adapter, which reads it directly, so every
	 * change here is followed by notifyDataSetChanged.
	 */
	private List<String> scanResults;
	private ScanResultsAdapter scanResultAdapter;
	private AlertDialog.Builder scanBuilder;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	contentView = View.inflate(this, R.layout.activity_scan_multiple, null);
        super.onCreate(savedInstanceState);
        rlViewFinder = (RelativeLayout) findViewById(R.id.rl_viewfinder);
        lvScanResults = (ListView) findViewById(R.id.list_scan_result);
        btnCallResults = (Button) findViewById(R.id.btn_call_result);
      
        scanResults = new ArrayList<String>();
        scanResultAdapter = new ScanResultsAdapter();
        lvScanResults.setAdapter(scanResultAdapter);
        
        btnCallResults.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent resultIntent = new Intent();
				Bundle bundle = new Bundle();
				// ArrayList.toString joins the entries in brackets, e.g. scanning a then b returns
				// "[b, a]".
				bundle.putString("CALLBACK_RESULT", scanResults.toString());
				resultIntent.putExtras(bundle);
				setResult(RESULT_OK, resultIntent);
				CaptureMultipleActivity.this.finish();
			}
		});
        
    }


    @Override
    public void handleDecode(final Result rawResult, Bitmap barcode) {
        String resultString = rawResult.getText();
        // The null test sits after equals, so it only catches null because "".equals(null) is
        // false.
        if ("".equals(resultString) || null==resultString) {
	         Toast.makeText(CaptureMultipleActivity.this, "Scan failed!", Toast.LENGTH_SHORT).show();
	    } else {
	         System.out.println("Result:"+resultString);
	         // The set is built from one decoded text, so the loop below runs once.
	         Set<String> set = new HashSet<String>();
	         set.add(resultString);
	         Iterator<String> i = set.iterator();
	         while(i.hasNext()) {
	        	 String resultNext = i.next();
	        	 if(!scanResults.contains(resultNext)) {
	        		 // Inserting at index 0 keeps the latest scan at the top of the list.
	        		 scanResults.add(0, resultNext);
	        		 playBeepSoundAndVibrate();
	        		 scanResultAdapter.notifyDataSetChanged();
	        		 // A new text restarts decoding at once, so scanning continues without user
	        		 // input.
	        		 handler.restartPreviewAndDecode();
	        	 } else if(scanResults.contains(resultNext)) {
	        		 // A repeat does not restart decoding here; that happens only when the
	        		 // dialog's button is tapped.
	        		 showDialog();
	        		}
	        	 }
	         }
	}
    
    /**
     * A new builder and dialog are created for every repeated scan.
     */
    private void showDialog(){
    	scanBuilder = new AlertDialog.Builder(this);
    	scanBuilder.setTitle("扫描结果已添加");
    	scanBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				handler.restartPreviewAndDecode();
			}
		});
    	AlertDialog scanDialog = scanBuilder.create();
    	scanDialog.show();
    }
    
    @Override
    protected ViewfinderView createviewfinderView() {
        ViewfinderView viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view); 
        // Posting runs this later on the UI thread, after onCreate has returned.
        viewfinderView.post(new Runnable() {
            public void run() {
            	CameraManager.get().setScanWindowLocation(0.2f);
                // If the framing rect is null, the container keeps its layout height.
                if(null!=CameraManager.get().getFramingRect()){
                    Rect framingRect = CameraManager.get().getFramingRect();
                    // The container height is the rect's bottom plus 30 pixels, e.g. a bottom of
                    // 600 gives 630.
                    int cameraHeight = framingRect.bottom + 30;
                    // The cast requires the container's parent to be a LinearLayout.
                    android.widget.LinearLayout.LayoutParams lpViewFinder = (LinearLayout.LayoutParams) rlViewFinder.getLayoutParams();
                    lpViewFinder.height = cameraHeight;
                    rlViewFinder.setLayoutParams(lpViewFinder);
                }
            }    
        });  
        return viewfinderView;  
    }
    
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
			// The position doubles as the id, so ids shift when an earlier row is deleted.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the ViewHolder stored in their tag instead of looking up their
			// views again.
			if(null==convertView){
				convertView = View.inflate(CaptureMultipleActivity.this, R.layout.item_scan_result, null);
				holder = new ViewHolder();
				holder.resultString = (TextView) convertView.findViewById(R.id.tv_scan_result);
				holder.delete = (Button) convertView.findViewById(R.id.btn_delete);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.resultString.setText((CharSequence) getItem(position));
			// A fresh listener is attached on every bind, so a recycled row deletes its current
			// position rather than the one it was created for.
			holder.delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// remove(int) deletes by index, and the later rows move up by one.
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

}
