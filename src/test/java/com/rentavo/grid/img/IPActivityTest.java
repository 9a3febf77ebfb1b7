/*
 * Checks that each of IPActivity's five effect buttons shows only its own panel, and that
 * ResultScreen and RsScreen can be built and set up. After each click all five panels are
 * examined: the one at the button's index must be VISIBLE and every other one INVISIBLE, not GONE,
 * so hidden panels still take their space in the layout.
 */
package com.rentavo.grid.img;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rentavo.grid.collage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class IPActivityTest {

    @Test
    public void eachButtonShowsOnlyItsPanel() {
        IPActivity activity = Robolectric.buildActivity(IPActivity.class).setup().get();
        // buttons[b] and panels[b] are paired by index.
        int[] buttons = {R.id.bloombtn, R.id.curvaturebtn, R.id.oldctremulationbtn, R.id.vignettingbtn, R.id.zoombtn};
        int[] panels = {R.id.bloom_layout, R.id.curvature_layout, R.id.ctremulation_layout, R.id.vignetting_layout, R.id.zoom_layout};
        for (int b = 0; b < buttons.length; b++) {
            activity.findViewById(buttons[b]).performClick();
            for (int p = 0; p < panels.length; p++) {
                assertEquals(p == b ? View.VISIBLE : View.INVISIBLE, activity.findViewById(panels[p]).getVisibility());
            }
        }
    }

    @Test
    public void resultScreensOpen() {
        ResultScreen result = Robolectric.buildActivity(ResultScreen.class).setup().get();
        // ResultScreen's layout also holds a view with the id bloombtn, checked here only for
        // being visible.
        assertEquals(View.VISIBLE, result.findViewById(R.id.bloombtn).getVisibility());
        RsScreen screen = Robolectric.buildActivity(RsScreen.class).setup().get();
        // android.R.id.content is the frame that holds what the activity set as its content, so
        // its first child must be an ImageView.
        ViewGroup content = screen.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof ImageView);
    }
}
