/*
 * Wraps one MediaPlayer for AudioPlayerService clients. setAudioFile must come before play. play
 * resets the player, loads the file, prepares it synchronously and starts playback from a prepared
 * listener. pause and keepOn pair through pauseFlag. release frees the player, and the next play
 * recreates it.
 */
package com.ai.ipu.mobile.common.audio.play.impl;

import android.media.MediaPlayer;
import android.os.Binder;
import android.util.Log;

import com.ai.ipu.mobile.common.audio.play.IAudioPlayer;
import com.ai.ipu.mobile.util.IpuMobileException;

import java.io.File;

/**
 * binder
 * 在service中控制声音播放
 * 
 */
public  class AudioPlayerBinder extends Binder  implements IAudioPlayer {

	private MediaPlayer mediaPlayer;
	private File audioFile;
	/**
	 * Set only when pause actually paused a playing player, so otherwise keepOn resumes nothing.
	 */
	private boolean pauseFlag;
	
	public AudioPlayerBinder(){
		init();
	}
	
	private void init(){
		if(mediaPlayer == null){
			mediaPlayer = new MediaPlayer();
		}
	}

	@Override
	public void play() throws Exception {
		play(0);//默认定位零点
	}

	@Override
	public void play(final int position) throws Exception{
		// Requires setAudioFile first; a file that does not exist is reported as
		// IpuMobileException.
		if(!audioFile.exists()){
			throw new IpuMobileException("音频文件不存在:"+audioFile);
		}
		// Recreates the player if release dropped it.
		init();
		mediaPlayer.reset();
        Log.i("Test","%1:"+audioFile.getAbsolutePath());
        mediaPlayer.setDataSource(audioFile.getAbsolutePath());
        Log.i("Test","%2:");
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {  
            @Override  
            public void onPrepared(MediaPlayer mediaPlayer) {
            	Log.i("Test","%4:");
                mediaPlayer.start();  
                Log.i("Test","%5:");
                // Playback starts at zero and seeks ahead only for a positive position; play()
                // passes 0, so no seek happens.
                if(position>0){
                	 mediaPlayer.seekTo(position);
                     Log.i("Test","%6:");
                }
            }  
        });  
        mediaPlayer.prepare();
        Log.i("Test","%3:");
	}

	@Override
	public void pause() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			pauseFlag = true;
	    }
	}
	
	@Override
	public void keepOn() {
		if(pauseFlag){
			mediaPlayer.start();
			pauseFlag = false;
		}
	}

	@Override
	public void stop() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
	    }
	}

	@Override
	public void reset() throws Exception {
		if (mediaPlayer != null && mediaPlayer.isPlaying()){
			mediaPlayer.seekTo(0);		
		}else{
			// When nothing is playing, a restart is a full reload from the start rather than a
			// seek.
			play(0);
		}
	}
	
	@Override
	public void setAudioFile(File audioFile){
		stop();
		this.audioFile = audioFile;
	}
	
	/**
	 * 释放
	 */
	@Override
	public void release(){
		if(mediaPlayer != null){
			stop();
			mediaPlayer.release();
			mediaPlayer = null;
			pauseFlag = false;
		}
	}

	/**
	 * 获取播放器
	 */ 
	@Override
	public MediaPlayer getMediaPlayer(){
		return mediaPlayer;
	}

}
