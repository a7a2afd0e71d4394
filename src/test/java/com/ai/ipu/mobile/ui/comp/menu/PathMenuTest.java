/*
 * Opens a two-button PathMenu with radius 100 from the centre position and checks that the first
 * button ends straight above the menu button, 100 pixels up.
 */
package com.ai.ipu.mobile.ui.comp.menu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.ai.ipu.mobile.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PathMenuTest {

    @Test
    public void theButtonsOpenAtTheRadiusSet() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int icon = R.drawable.record_mic_normal;
        PathMenu menu = new PathMenu(activity.getWindow(), activity, new int[] { icon, icon }, icon).setRadius(100);
        activity.setContentView(menu);
        menu.setPosition(200, 300);
        // Runs the layout and posted work so the menu is placed before it opens.
        shadowOf(Looper.getMainLooper()).idle();

        menu.openMenu(PathMenu.Position.CENTER);
        // A second of looper time lets the opening animation's frames run so the buttons reach
        // their final places.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View first = menu.getChildAt(0);
        // With two items, index 2 is taken as the menu button, after the item buttons at 0 and 1.
        View menuButton = menu.getChildAt(2);
        assertEquals(menuButton.getLeft(), first.getLeft());
        assertEquals(menuButton.getTop() - 100, first.getTop());
    }
}
