/*
 * Records audio while the microphone button is held and returns the recording path to the caller.
 * onCreate builds an AudioRecorder on the audio directory and, unless the "auto_play" extra is
 * true, installs the touch handler. Pressing starts recording. Releasing stops it and then either
 * discards a too-short clip or returns its path with result code 1 and finishes. onDestroy
 * releases the recorder.
 */
package com.ai.ipu.mobile.common.audio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.mobile.R;
import com.ai.ipu.mobile.common.audio.record.impl.AudioRecorder;
import com.ai.ipu.mobile.ui.HintUtil;
import com.ai.ipu.mobile.util.DirectionUtil;

import java.io.File;

/**
 * demo activity
 *
 */
public class AudioRecorderActivity extends Activity{
	
	/**
	 * Minimum hold time in milliseconds; recordings shorter than this are deleted.
	 */
	private long MIN_DURATION = 800;//ms
	private AudioRecorder audioRecorder;
	private boolean autoPlay;
	private Intent result;
	private ImageButton micButton;
	private TextView textView;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_recorder);
        micButton = (ImageButton)findViewById(R.id.micButton);
        textView = (TextView)findViewById(R.id.recordLabel);
        String audioPath = DirectionUtil.getInstance(this).getAudioDirection(true);
        audioRecorder = new AudioRecorder(audioPath);
        autoPlay = getIntent().getBooleanExtra("auto_play", false);
        if(!autoPlay){
        	manualRecording();
        }else{
        	autoRecording();
        }
    }  
    
    /**
     * 手动录音
     */
    private void manualRecording() {
    	micButton.setOnTouchListener(new View.OnTouchListener() {
			// Press time and whether the recorder actually started; both are shared between the
			// down and up events of one touch.
			private long start;
			private boolean started;
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					try{
						audioRecorder.start();
					}catch(Exception e){
						// A recorder that did not start (e.g. no microphone permission) records nothing.
						error(e);
						HintUtil.tip(AudioRecorderActivity.this, "录音失败!");
						started = false;
						return false;
					}
					started = true;
					start = System.currentTimeMillis();
					micButton.setImageResource(R.drawable.record_mic_press);
					textView.setText(getResources().getString(R.string.recording));
				}else if(event.getAction() == MotionEvent.ACTION_UP && started){
					long stop = System.currentTimeMillis();
					try{
						audioRecorder.stop();
					}catch(Exception e){
						error(e);
					}
					micButton.setImageResource(R.drawable.record_mic_normal);
					textView.setText(getResources().getString(R.string.pressTip));
					File file = audioRecorder.getRecordFile();
					// For example, pressed at 1000 ms and released at 1500 ms gives 500 ms, which
					// is under 800, so the file is deleted and the user is asked to try again.
					if((stop-start)<MIN_DURATION){
						FileUtil.deleteFile(file.getAbsolutePath());
						HintUtil.tip(AudioRecorderActivity.this, "时间太短了,再来一次吧!");
					}else{
						result = new Intent();
						result.putExtra("RECORD_PATH", file.getAbsolutePath());
						setResult(1, result);
						finish();
					}
				}
				return false;
			}
		});
	}

	/**
     * 自动录音
     */
    private void autoRecording() {
    	micButton.setImageResource(R.drawable.record_mic_press);
    	textView.setText(getResources().getString(R.string.recording));
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		try{
			// Release errors are caught and logged, so they do not propagate out of onDestroy.
			audioRecorder.release();
		}catch(Exception e){
			error(e);
		}
	}
	
	/**
	 * 统一错误处理
	 * @param e
	 */
	private void error(Exception e){
		e.printStackTrace();
	}

}
