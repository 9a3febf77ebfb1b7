/*
 * Runs FreeCollageActivity through a whole session: the first photo request, three photos, a drag,
 * a theme, a sticker and done. It then checks pixels of CollageResultActivity's static
 * resultImage. ThemeGalleryActivity is built from the intent the collage asked with, and its
 * result code and intent are passed back by hand through receiveResult. The second test drives the
 * gallery alone, checking the size of its preview and where the right arrow stops.
 */
package com.rentavo.grid.maker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.rentavo.grid.collage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.rentavo.grid.collage.CollageTests.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FreeCollageActivityTest {

    @Test
    public void threePhotosLieOnTheThemeOneIsMovedAndTheCollageGoesToTheResult() throws Exception {
        FreeCollageActivity activity = Robolectric.buildActivity(FreeCollageActivity.class).setup().get();
        idle();
        CollageEditorView editor = activity.editor;
        // The first request asks for up to 6 photos, under "uptoCount".
        assertEquals(6, shadowOf(activity).peekNextStartedActivityForResult().intent.getIntExtra("uptoCount", 0));
        pick(activity, image(Color.RED, 60, 60), image(Color.GREEN, 60, 60), image(Color.BLUE, 60, 60));
        assertEquals(3, editor.customImages.size());

        float x = editor.getWidth() / 2f, y = editor.getHeight() / 2f;
        // The drag starts at the view's centre and must take the last photo added, index 2, moving
        // it by (60, 40) while the photo below stays at the centre; the asserts allow half a pixel
        // against the int-truncated centre.
        touch(editor, MotionEvent.ACTION_DOWN, x, y);
        touch(editor, MotionEvent.ACTION_MOVE, x + 60, y + 40);
        touch(editor, MotionEvent.ACTION_UP, x + 60, y + 40);
        CustomImage moved = editor.customImages.get(2), other = editor.customImages.get(1);
        assertEquals((int) x + 60, moved.getCx(), 0.5f);
        assertEquals((int) y + 40, moved.getCy(), 0.5f);
        assertEquals((int) x, other.getCx(), 0.5f);

        activity.findViewById(R.id.background).performClick();
        // Removes the theme request from the queue; its intent is reused so the gallery gets the
        // same extras.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        ThemeGalleryActivity themes = Robolectric.buildActivity(ThemeGalleryActivity.class, request).setup().get();
        idle();
        // Starting from index 0, two steps right and one back leave index 1, which select must
        // store in the static BACKGROUND_THEME.
        themes.findViewById(R.id.right_arrow_imageview).performClick();
        themes.findViewById(R.id.right_arrow_imageview).performClick();
        themes.findViewById(R.id.left_arrow_imageview).performClick();
        idle();
        themes.findViewById(R.id.select).performClick();
        assertTrue(themes.isFinishing());
        assertEquals(1, ThemeGalleryActivity.BACKGROUND_THEME);
        shadowOf(activity).receiveResult(request, shadowOf(themes).getResultCode(), shadowOf(themes).getResultIntent());
        // The editor's background must be the very drawable object it reports as its theme.
        assertSame(editor.getThemeDrawable(), editor.getBackground());

        activity.findViewById(R.id.sticker).performClick();
        pick(activity, image(Color.YELLOW, 20, 20));
        activity.findViewById(R.id.done).performClick();
        assertEquals(CollageResultActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Bitmap result = CollageResultActivity.resultImage;
        // The test pairs index 1 with background_2, whose top-left pixel must appear at (2, 2) of
        // the result.
        int theme = ((BitmapDrawable) activity.getResources().getDrawable(R.drawable.background_2)).getBitmap().getPixel(0, 0);
        assertEquals(theme, result.getPixel(2, 2));
        // The moved blue photo is sampled 25 pixels right of and below its new centre. Yellow at
        // the old centre means the sticker is drawn over the photos still lying there.
        assertEquals(Color.BLUE, pixel(result, x + 60 + 25, y + 40 + 25));
        assertEquals(Color.YELLOW, pixel(result, x, y));
    }

    @Test
    public void theArrowsStopAtTheEndsAndThePreviewKeepsTheBackgroundsShape() {
        ThemeGalleryActivity themes = Robolectric.buildActivity(ThemeGalleryActivity.class).setup().get();
        idle();
        // A left click on the first theme must stay on it.
        themes.findViewById(R.id.left_arrow_imageview).performClick();
        idle();
        Bitmap preview = ((BitmapDrawable) ((ImageView) themes.findViewById(R.id.selected_imageview)).getDrawable()).getBitmap();
        BitmapDrawable first = (BitmapDrawable) themes.getResources().getDrawable(R.drawable.background_1);
        // The preview is 90% of the first background's width and 70% of its height, truncated to
        // int: a 500 by 800 background gives 450 by 560.
        assertEquals((int) (first.getIntrinsicWidth() * 0.9), preview.getWidth());
        assertEquals((int) (first.getIntrinsicHeight() * 0.7), preview.getHeight());
        // Seventy clicks run well past the end, and selecting must then report 67.
        for (int i = 0; i < 70; i++)
            themes.findViewById(R.id.right_arrow_imageview).performClick();
        idle();
        themes.findViewById(R.id.select).performClick();
        assertEquals(67, ThemeGalleryActivity.BACKGROUND_THEME);
    }
}
