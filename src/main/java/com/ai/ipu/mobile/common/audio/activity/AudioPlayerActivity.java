/*
 * Plays an audio file whose path arrives in the "path" intent extra and shows a spectrum view
 * while it plays. onCreate binds AudioPlayerService only when the file exists. The connection
 * callback then hands the file to the binder, builds the view from the player's audio session,
 * starts playback and closes the activity when playback completes. onDestroy unbinds only once the
 * connection has been made.
 */
package com.ai.ipu.mobile.common.audio.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ai.ipu.mobile.common.audio.play.AudioPlayerService;
import com.ai.ipu.mobile.common.audio.play.impl.AudioPlayerBinder;
import com.ai.ipu.mobile.common.audio.util.SpectrumView;

import java.io.File;

/**
 * demo activity
 *
 */
public class AudioPlayerActivity extends Activity{
	
	private AudioPlayerBinder audioPlayerBinder = null;
	/**
	 * 播放服务是否已绑定
	 */
	private boolean isRegister;

	private LinearLayout mLinearLayout;
	private SpectrumView mVisualizerView;

	private float VISUALIZER_HEIGHT = 100;
	private Intent result;
	private File audioFile;
	/**
	 * Playback always starts from position zero. A failure in play, such as the file no longer
	 * existing by the time the binder checks it, is only logged and leaves the view showing.
	 */
	private ServiceConnection connection = new ServiceConnection() {  
        @Override  
        public void onServiceConnected(ComponentName name, IBinder binder) {  
			isRegister = true;
        	audioPlayerBinder = (AudioPlayerBinder)binder;  
        	audioPlayerBinder.setAudioFile(audioFile);
        	audioPlayerBinder.getMediaPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mediaPlayer) {
					finish();
				}
			});
        	showDisplay();
        	try {
        		audioPlayerBinder.play();
			} catch (Exception e) {
				error(e);
			}
        }
        @Override  
        public void onServiceDisconnected(ComponentName name) {  
        	audioPlayerBinder.release();//释放声音
        }  
    };  
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  
        //音量键控制音乐流
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        String audioPath = getIntent().getStringExtra("path");
        result = new Intent();
		// Result code 1 with an empty intent is set up front, so the caller receives it however
		// the activity ends. This includes when the path is missing or the file does not exist and
		// nothing is bound.
		setResult(1, result);
		if(audioPath!=null){
			audioFile = new File(audioPath);
			if(audioFile.exists()){
				Intent serviceIntent = new Intent(this,AudioPlayerService.class);  
				bindService(serviceIntent, connection, BIND_AUTO_CREATE);//绑定service和activity  
			}
		}
    }  
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		//如果服务已经绑定,则解绑
		if(isRegister){
			unbindService(connection);//取消绑定service和activity 
		}
	}
	
	private void showDisplay(){
		mLinearLayout = new LinearLayout(this);
		mLinearLayout.setOrientation(LinearLayout.VERTICAL);
		mVisualizerView = new SpectrumView(this, audioPlayerBinder.getMediaPlayer().getAudioSessionId());
		mVisualizerView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, (int)(VISUALIZER_HEIGHT * getResources().getDisplayMetrics().density)));
		mLinearLayout.addView(mVisualizerView);
		setContentView(mLinearLayout);
	}
	
	/**
	 * 统一错误处理
	 * @param e
	 */
	private void error(Exception e){
		e.printStackTrace();
	}

}
