/*
 * Bound service that owns a single AudioPlayerBinder for its lifetime and stops its playback when
 * the phone starts ringing. The phone-state listener is registered in onCreate and unregistered in
 * onDestroy, where the binder's player is also released.
 */
package com.ai.ipu.mobile.common.audio.play;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.ai.ipu.mobile.common.audio.play.impl.AudioPlayerBinder;

/**
 * 音频播放service
 *
 */
public class AudioPlayerService extends Service{

	private AudioPlayerBinder binder;
	
	private PhoneStateListener phoneListener;
	
	public AudioPlayerService(){
		// Created in the constructor, so every bind to this service instance returns the same
		// binder and player.
		binder = new AudioPlayerBinder();
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		setupPhoneListener();		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		cleanPhoneListener();
		binder.release();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	/**
	 * 来电时停止音频播放
	 */
    private void setupPhoneListener(){
    	TelephonyManager telMgr =
		    	(TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		 phoneListener = new PhoneStateListener(){
		        @Override
		        public void onCallStateChanged(int state, String incomingNumber)
		        {
		            switch (state)
		            {
		                case TelephonyManager.CALL_STATE_RINGING:
		                	// Only the ringing state is acted on. Playback is stopped rather than
		                	// paused, so keepOn will not resume it after the call.
		                	binder.stop();
		                    break;
		            }
		        }
		    };
		 telMgr.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    }
    
    /**
     * 清除上面设置的状态监听器
     */
    private void cleanPhoneListener(){
    	if(phoneListener == null){
    		return;
    	}
    	TelephonyManager telMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
    	telMgr.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
    }

}
