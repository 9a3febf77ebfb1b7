/*
 * Checks how AutoResizeTextView fits its text to a fixed box, starting from a 60 px size: text
 * that already fits keeps its size, longer text shrinks but never below MIN_TEXT_SIZE, and a
 * single long word shrinks instead of wrapping. Later text can grow back, but only up to the size
 * most recently given. The measure helper gives the view exact width and height specs and lays it
 * out, which is what sets the box the text is fitted into.
 */
package com.as.pip.photo.magazine;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AutoResizeTextViewTest {

    AutoResizeTextView view;

    @Before
    public void setUp() {
        view = new AutoResizeTextView(RuntimeEnvironment.getApplication());
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, 60);
    }

    /**
     * Sets layout params of the same size as the exact specs and then lays the view out, so the
     * view has a concrete box before or after its text changes.
     */
    private void measure(int width, int height) {
        view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    @Test
    public void textThatFitsKeepsItsSizeLongerTextShrinksIntoTheBoxAndShorterGrowsBack() {
        view.setText("Hi");
        measure(300, 100);
        assertEquals(60f, view.getTextSize(), 0);

        view.setText("A much longer headline that cannot stay this large");
        measure(300, 100);
        float shrunk = view.getTextSize();
        // The shrunk size must lie strictly between the starting 60 px and the floor, so this text
        // shrinks the view without forcing it down to the minimum.
        assertTrue(shrunk < 60f && shrunk > AutoResizeTextView.MIN_TEXT_SIZE);
        assertTrue(view.getLayout().getHeight() <= 100);
        // one pixel more would no longer fit
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, shrunk + 1);
        // Asking for one pixel more than the fitted size gives the fitted size back, so the fit
        // found above is the largest size that fits.
        assertEquals(shrunk, view.getTextSize(), 0);
        // shorter text grows back, but not past the size last given
        view.setText("Hi");
        // After "Hi" is set, the view grows back to the shrunk + 1 size that was last requested,
        // not to the original 60 px.
        assertEquals(shrunk + 1, view.getTextSize(), 0);
    }

    @Test
    public void aWordWiderThanTheBoxShrinksRatherThanBreaks() {
        // Measuring before the text is set gives the view its 120 x 400 box, so the resize on
        // setText already fits to that width.
        measure(120, 400);
        view.setText("Extraordinary");
        measure(120, 400);
        assertTrue(view.getPaint().measureText("Extraordinary") <= 120);
        // The word is shown on one line and measures at most 120 px wide, so it was shrunk rather
        // than broken across lines.
        assertEquals(1, view.getLayout().getLineCount());
    }

    @Test
    public void sizeNeverGoesBelowTheMinimum() {
        // Only the 10 x 10 box is set before the text, and there is no measure afterwards. The
        // size checked is the one chosen when the text changes.
        measure(10, 10);
        view.setText("Nothing this long fits in ten pixels");
        assertEquals(AutoResizeTextView.MIN_TEXT_SIZE, view.getTextSize(), 0);
    }

    @Test
    public void unboundedSpecsLeaveTheSizeAlone() {
        view.setText("A much longer headline that cannot stay this large");
        // With UNSPECIFIED specs there is no box to fit into, so even the long text keeps its 60
        // px size.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.UNSPECIFIED));
        assertEquals(60f, view.getTextSize(), 0);
    }
}
