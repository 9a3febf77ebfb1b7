/*
 * Checks that each button on LaunchActivity's hub starts the screen paired with it, reading each
 * started intent from Robolectric's shadow. For the wide and high buttons it also compares the
 * static LinearCollageActivity.orientation with a layout resource.
 */
package com.rentavo.grid.collage;

import android.content.Intent;

import com.rentavo.grid.maker.FreeCollageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    @Test
    public void eachButtonOpensItsCollage() {
        LaunchActivity hub = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The three arrays are paired by index: a button, the activity it must start (null means
        // it may start none, as for moreapp), and the layout expected in orientation (0 means that
        // check is skipped).
        int[] buttons = {R.id.gridhd, R.id.freehd, R.id.widehd, R.id.highhd, R.id.singlehd, R.id.moreapp};
        Class<?>[] screens = {GridCreateActivity.class, FreeCollageActivity.class, LinearCollageActivity.class,
                LinearCollageActivity.class, SingleCollageActivity.class, null};
        int[] layouts = {0, 0, R.layout.widegrid_layout, R.layout.highgrid_layout, 0, 0};
        for (int i = 0; i < buttons.length; i++) {
            hub.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each click is judged only
            // by what that click started.
            Intent started = shadowOf(hub).getNextStartedActivity();
            if (screens[i] == null) {
                assertNull(started);
                continue;
            }
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // orientation is read right after its own click, before the next button's click can
            // set it again.
            if (layouts[i] != 0)
                assertEquals(layouts[i], LinearCollageActivity.orientation);
        }
    }
}
