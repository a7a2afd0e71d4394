/*
 * Writes a short WAV tone, registers its length with Robolectric's ShadowMediaPlayer, and binds a
 * real AudioPlayerService's binder so the activity under test talks to it. The first test checks
 * that playback starts, and that the activity finishes with result code 1 once the main looper's
 * clock passes the tone length. The second test checks that a binder used after release can take a
 * new file and play.
 */
package com.ai.ipu.mobile.common.audio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import com.ai.ipu.mobile.common.audio.play.AudioPlayerService;
import com.ai.ipu.mobile.common.audio.play.impl.AudioPlayerBinder;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * AudioPlayerActivity plays a sound file through AudioPlayerService; Robolectric's media player stands for
 * the decoder and is told the generated file's length.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerActivityTest {

    @Test
    public void playsTheFileAndFinishesWhenItEnds() throws Exception {
        File wav = new File(RuntimeEnvironment.getApplication().getFilesDir(), "tone.wav");
        int millis = writeTone(wav, 8000, 1500);
        // MediaInfo(duration, preparation delay) makes the shadow player report the tone's length
        // and prepare with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav.getPath()),
                new ShadowMediaPlayer.MediaInfo(millis, 0));
        AudioPlayerService service = Robolectric.buildService(AudioPlayerService.class).create().get();
        AudioPlayerBinder binder = (AudioPlayerBinder) service.onBind(null);
        // Any bindService call for AudioPlayerService now connects to this binder instead of
        // starting a new service.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), AudioPlayerService.class), binder);

        AudioPlayerActivity activity = Robolectric.buildActivity(AudioPlayerActivity.class,
                new Intent().putExtra("path", wav.getPath())).setup().get();
        // Runs the posted work so the bound player has started before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        MediaPlayer player = binder.getMediaPlayer();
        assertTrue(player.isPlaying());
        assertFalse(activity.isFinishing());

        // Moving the looper clock by the whole tone length lets the shadow player reach its end
        // and fire completion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        assertTrue(activity.isFinishing());
        assertEquals(1, shadowOf(activity).getResultCode());
    }

    @Test
    public void aReleasedPlayerTakesAFileAndPlaysAgain() throws Exception {
        File wav = new File(RuntimeEnvironment.getApplication().getFilesDir(), "tone.wav");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav.getPath()),
                new ShadowMediaPlayer.MediaInfo(writeTone(wav, 8000, 500), 0));
        AudioPlayerBinder binder = new AudioPlayerBinder();
        binder.release();

        // pause and keepOn run on the released binder before any file is set; any exception here
        // fails the test.
        binder.pause();
        binder.keepOn();
        binder.setAudioFile(wav);
        binder.play();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(binder.getMediaPlayer().isPlaying());
    }

    /** A mono 16-bit PCM WAV file holding a 440 Hz tone; returns its length in ms. */
    private static int writeTone(File file, int rate, int millis) throws Exception {
        // 8000 Hz for 1500 ms gives 8000 * 1500 / 1000 = 12000 samples, which is 24000 data bytes.
        int samples = rate * millis / 1000;
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeBytes("RIFF");
            // WAV is little-endian while DataOutputStream writes big-endian, hence the
            // reverseBytes calls; the RIFF size is 36 header bytes plus the data.
            out.writeInt(Integer.reverseBytes(36 + samples * 2));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            // Format 1 (PCM), then 1 channel.
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(rate));
            // Byte rate and block align for mono 16-bit samples: rate * 2 bytes per second and 2
            // bytes per frame.
            out.writeInt(Integer.reverseBytes(rate * 2));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(samples * 2));
            for (int i = 0; i < samples; i++) {
                // Amplitude 8000 stays well inside the signed 16-bit limit of 32767.
                out.writeShort(Short.reverseBytes((short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate))));
            }
        }
        return millis;
    }
}
