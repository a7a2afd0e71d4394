/*
 * Checks that ConfirmBlockDialog's real blocking show() returns when the dialog is cancelled
 * rather than answered by a button. The call runs on a thread with its own looper, and the test
 * waits at most five seconds for it before judging the result.
 */
package com.ai.ipu.mobile.ui.comp.dialog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Runs the dialog's own blocking show() (the tests otherwise shadow it) on a thread with its own looper, as
 * Robolectric's main looper cannot leave the nested loop.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfirmBlockDialogTest {

    @ForType(ConfirmBlockDialog.class)
    interface Blocking {
        @Direct
        void show();
    }

    @Test
    public void closingTheDialogWithoutAButtonReturnsFromShow() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<Looper> looper = new AtomicReference<Looper>();
        AtomicBoolean returned = new AtomicBoolean();
        Thread caller = new Thread(() -> {
            Looper.prepare();
            looper.set(Looper.myLooper());
            ConfirmBlockDialog dialog = new ConfirmBlockDialog(activity, "下载提醒", "是否继续下载");
            // Posting the cancel means it runs only once this looper loops, which happens inside
            // show()'s nested loop after the dialog is up.
            new Handler(Looper.myLooper()).post(dialog::cancel);
            reflector(Blocking.class, dialog).show();
            returned.set(true);
        });
        caller.start();
        // join gives up after 5 s even if show() is stuck, so the result is read before the looper
        // is quit; a return caused by the quit does not count.
        caller.join(5000);
        boolean returnedInTime = returned.get();
        if (caller.isAlive()) {
            // Quitting the stuck thread's looper lets that thread end instead of outliving the
            // test.
            looper.get().quit();
        }
        assertTrue("show() returns once the dialog is closed", returnedInTime);
    }
}
