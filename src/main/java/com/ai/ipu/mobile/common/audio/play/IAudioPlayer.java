/*
 * Controls playback of one audio file through an exposed MediaPlayer: start or seek, pause and
 * resume, stop, reset and release.
 */
package com.ai.ipu.mobile.common.audio.play;

import android.media.MediaPlayer;

import java.io.File;

/**
 * 音频播放控制
 */
public interface IAudioPlayer {

	void play() throws Exception;

	/** 从position(毫秒)开始播放 */
	void play(int position) throws Exception;

	void pause();

	/** 暂停后继续播放 */
	void keepOn();

	void stop();

	void reset() throws Exception;

	void setAudioFile(File audioFile);

	void release();

	MediaPlayer getMediaPlayer();
}
