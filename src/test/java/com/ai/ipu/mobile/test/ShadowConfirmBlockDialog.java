package com.ai.ipu.mobile.test;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import com.ai.ipu.mobile.ui.comp.dialog.ConfirmBlockDialog;

import java.lang.reflect.Field;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * ConfirmBlockDialog blocks in a nested Looper.loop() that a button leaves by throwing. Robolectric's main
 * looper treats that throw as a crash of the main thread and never returns, so under the tests the dialog
 * is answered by a click on the button that the test chose in advance with answerWith; with no answer
 * chosen it returns with no result, as when it is closed without a button.
 */
@Implements(value = ConfirmBlockDialog.class, isInAndroidSdk = false)
public class ShadowConfirmBlockDialog extends ShadowAlertDialog {

    /**
     * One answer, for the next dialog only. show() clears it once used, and reset() clears it
     * between tests.
     */
    private static Integer answer;

    @RealObject
    private ConfirmBlockDialog dialog;

    /** The button (DialogInterface.BUTTON_POSITIVE, ...) that clicks the next blocking dialog shown. */
    public static void answerWith(int button) {
        answer = button;
    }

    @Resetter
    public static void reset() {
        answer = null;
    }

    @Implementation
    public void show() {
        // Index i pairs a label, an Android button and Result.values()[i], so these arrays must
        // follow the order of the Result constants.
        String[] labels = { field("okLabel"), field("cancelLabel"), field("middleLabel") };
        int[] buttons = { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE,
                DialogInterface.BUTTON_NEUTRAL };
        for (int i = 0; i < labels.length; i++) {
            final ConfirmBlockDialog.Result result = ConfirmBlockDialog.Result.values()[i];
            // A null label means the dialog has no such button.
            if (labels[i] != null) {
                // The click stores the Result in the dialog's own field, where its callers read
                // it, and then dismisses the dialog.
                dialog.setButton(buttons[i], labels[i], (d, which) -> {
                    set("result", result);
                    d.dismiss();
                });
            }
        }
        // Buttons exist only once the dialog is shown, so the click has to come after this.
        super.show();
        if (answer != null) {
            int button = answer;
            // Cleared before the click, so a dialog opened by that click is not answered as well.
            answer = null;
            dialog.getButton(button).performClick();
            // The dialog hands a click to its listener through the main looper.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @SuppressWarnings("unchecked")
    private <T> T field(String name) {
        try {
            Field field = ConfirmBlockDialog.class.getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(dialog);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void set(String name, Object value) {
        try {
            Field field = ConfirmBlockDialog.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(dialog, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
