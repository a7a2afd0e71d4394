/*
 * Records microphone audio as AMR-NB. start releases any earlier recorder first, and getRecordFile
 * returns the last file, or null before the first start.
 */
package com.ai.ipu.mobile.common.audio.record.impl;

import android.media.MediaRecorder;

import java.io.File;

/**
 * 录音：每次start在目录下新建一个amr文件
 */
public class AudioRecorder {

	private final String direction;
	private MediaRecorder recorder;
	private File recordFile;

	public AudioRecorder(String direction) {
		this.direction = direction;
	}

	public void start() throws Exception {
		release();
		// createTempFile adds a random part after "record" and throws IOException if the directory
		// does not exist.
		recordFile = File.createTempFile("record", ".amr", new File(direction));
		recorder = new MediaRecorder();
		// MediaRecorder requires this order: source, format, encoder, output file, then prepare
		// and start.
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(recordFile.getAbsolutePath());
		recorder.prepare();
		recorder.start();
	}

	public void stop() throws Exception {
		if (recorder != null) {
			try {
				recorder.stop();
			} finally {
				release();
			}
		}
	}

	public void release() throws Exception {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
	}

	public File getRecordFile() {
		return recordFile;
	}
}
