/*
 * Draws 32 bars from FFT data captured by a Visualizer on the given audio session. Each capture is
 * stored and triggers a redraw, and the Visualizer is released when the view leaves the window.
 */
package com.ai.ipu.mobile.common.audio.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.audiofx.Visualizer;
import android.view.View;

/**
 * 频谱柱状图，数据来自播放器音频会话的Visualizer
 */
public class SpectrumView extends View {

	private static final int BARS = 32;
	private final Paint paint = new Paint();
	private final Visualizer visualizer;
	private byte[] fft;

	public SpectrumView(Context context, int audioSessionId) {
		super(context);
		paint.setColor(Color.rgb(0, 150, 220));
		visualizer = new Visualizer(audioSessionId);
		// 512 samples give 512 bytes of FFT data, 256 frequency points.
		visualizer.setCaptureSize(512);
		visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
			@Override
			public void onWaveFormDataCapture(Visualizer v, byte[] waveform, int samplingRate) {
			}

			@Override
			public void onFftDataCapture(Visualizer v, byte[] data, int samplingRate) {
				fft = data;
				// postInvalidate may be called from threads other than the UI thread.
				postInvalidate();
			}
		}, Visualizer.getMaxCaptureRate() / 2, false, true);
		visualizer.setEnabled(true);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		visualizer.release();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (fft == null) {
			return;
		}
		float barWidth = getWidth() / (float) BARS;
		int bins = fft.length / 2;
		for (int i = 0; i < BARS && i < bins - 1; i++) {
			// 第k个频点的实部、虚部在fft[2k]、fft[2k+1]
			int k = 1 + i * (bins - 1) / BARS;
			float magnitude = (float) Math.hypot(fft[2 * k], fft[2 * k + 1]);
			// A magnitude of 128 fills the view's height, and anything larger is capped at it.
			float height = Math.min(getHeight(), magnitude / 128f * getHeight());
			canvas.drawRect(i * barWidth + 1, getHeight() - height, (i + 1) * barWidth - 1, getHeight(), paint);
		}
	}
}
