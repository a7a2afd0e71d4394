/*
 * Screen that records a voice clip into the audio directory from DirectionUtil. The "auto_play"
 * extra chooses the mode: in manual mode (the default) recording runs while the mic button is held
 * down. On release, a clip shorter than MIN_DURATION is deleted and the user is asked to try
 * again. A longer clip's path is returned to the caller as RECORD_PATH with result code 1, and the
 * activity closes. The recorder is released when the activity is destroyed.
 */
package com.sylaza.mobile.common.audio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.mobile.ui.HintUtil;
import com.sylaza.mobile.R;
import com.sylaza.mobile.common.audio.record.impl.AudioRecorder;
import com.sylaza.mobile.util.DirectionUtil;

import java.io.File;

public class AudioRecorderActivity extends Activity {
	/**
	 * Minimum hold time in milliseconds for a recording to be kept.
	 */
	private long MIN_DURATION = 800;
	private ImageButton micButton;
	private AudioRecorder audioRecorder;
	private TextView textView;
	private boolean autoPlay;// 是否语音识别完毕后自动播放
	private Intent result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_recorder);

		micButton = (ImageButton) findViewById(R.id.micButton);
		textView = (TextView) findViewById(R.id.recordLabel);
		String path = DirectionUtil.getInstance(this).getAudioDirection(true);

		audioRecorder = new AudioRecorder(path);
		autoPlay = getIntent().getBooleanExtra("auto_play", false);

		if (!autoPlay) {
			manualRecording();
		} else {
			autoRecording();
		}
	}

	private void manualRecording() {
		micButton.setOnTouchListener(new View.OnTouchListener() {
			// Press time and whether the recorder actually started, kept per listener between the
			// down and up events.
			private long start;
			private boolean started;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					try {
						audioRecorder.start();
					} catch (Exception e) {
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
				}
				else if (event.getAction() == MotionEvent.ACTION_UP && started) {
					long stop = System.currentTimeMillis();
					try {
						audioRecorder.stop();
					} catch (Exception e) {
						error(e);
					}
					micButton.setImageResource(R.drawable.record_mic_normal);
					textView.setText(getResources().getString(R.string.pressTip));

					File file = audioRecorder.getRecordFile(); 
					// For example, a 500 ms hold is under 800, so the file is deleted and the
					// screen stays open for another try.
					if (stop - start < MIN_DURATION) {
						FileUtil.deleteFile(file.getAbsolutePath());
						HintUtil.tip(AudioRecorderActivity.this, "时间太短了,再来一次吧!");
					}
					else {
						result = new Intent();
						result.putExtra("RECORD_PATH", file.getAbsolutePath());
						// Result code 1 with the file path in the RECORD_PATH extra.
						setResult(1, result);
						finish();
					}
				}
				// Returns false so the button's own touch handling still runs after this listener.
				return false;
			}});
	}

	private void autoRecording() {
		// Only sets the pressed icon and recording label; no recording starts here.
		micButton.setImageResource(R.drawable.record_mic_press);
		textView.setText(getResources().getString(R.string.recording));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		try {
			// Errors while releasing are only logged, so destruction still completes.
			audioRecorder.release();
		} catch(Exception e) {
			error(e);
		}
	}

	private void error(Exception e) {
		e.printStackTrace();
	}
}
