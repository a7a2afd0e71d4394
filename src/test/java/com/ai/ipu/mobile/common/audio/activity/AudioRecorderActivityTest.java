/*
 * Presses and releases the microphone button with touch events and reads the outcome. A one-second
 * hold finishes the activity with result code 1 and leaves a recording file in the audio
 * directory. A zero-length hold shows a toast and leaves the directory empty. A hold with the
 * audio directory deleted never shows the recording label, and the activity does not finish.
 */
package com.ai.ipu.mobile.common.audio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import com.ai.ipu.mobile.R;
import com.ai.ipu.mobile.util.DirectionUtil;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * AudioRecorderActivity records while its button is held, on Robolectric's MediaRecorder.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioRecorderActivityTest {

    private AudioRecorderActivity activity;
    private TextView label;
    private File audioDir;

    @Before
    public void open() {
        activity = Robolectric.buildActivity(AudioRecorderActivity.class).setup().get();
        label = activity.findViewById(R.id.recordLabel);
        // This is the directory every recording is expected in; the third test deletes it so the
        // recorder cannot start.
        audioDir = new File(DirectionUtil.getInstance(activity).getAudioDirection(true));
    }

    /** The screen times the press with the wall clock, so the test holds the button for real. */
    private void hold(long millis) throws InterruptedException {
        // obtain(downTime, eventTime, action, x, y, metaState) builds a press at (10, 10).
        activity.findViewById(R.id.micButton).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(activity.getString(R.string.recording), label.getText().toString());
        Thread.sleep(millis);
        activity.findViewById(R.id.micButton).dispatchTouchEvent(
                MotionEvent.obtain(0, millis, MotionEvent.ACTION_UP, 10, 10, 0));
        // Runs whatever the release posted before the label and result are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.pressTip), label.getText().toString());
    }

    @Test
    public void holdingTheButtonReturnsTheRecording() throws Exception {
        hold(1000);

        assertTrue(activity.isFinishing());
        assertEquals(1, shadowOf(activity).getResultCode());
        File record = new File(shadowOf(activity).getResultIntent().getStringExtra("RECORD_PATH"));
        assertEquals(audioDir, record.getParentFile());
        assertTrue(record.exists());
    }

    @Test
    public void tooShortARecordingIsDeleted() throws Exception {
        // A zero-millisecond hold counts as too short.
        hold(0);

        assertFalse(activity.isFinishing());
        assertEquals("时间太短了,再来一次吧!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, audioDir.list().length);
    }

    @Test
    public void aRecorderThatCannotStartReturnsNoRecording() throws Exception {
        // File.delete only removes an empty directory, so this also proves that no file was left
        // over from setup.
        assertTrue(audioDir.delete());
        activity.findViewById(R.id.micButton).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The label stays on the press tip, because the recorder did not start.
        assertEquals(activity.getString(R.string.pressTip), label.getText().toString());
        Thread.sleep(1000);
        activity.findViewById(R.id.micButton).dispatchTouchEvent(
                MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();

        // Without a recording, the activity stays open.
        assertFalse(activity.isFinishing());
    }
}
