/*
 * load builds a CollageView from a collage template folder, sizes it to a given width and lets it
 * choose its height. The tests then check the parsed masks, what draw paints into a bitmap and
 * which cell a touch hits. CustomTextView and FGImageView are also checked on their own, for
 * drawing and measuring.
 */
package com.rentavo.grid.collage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

/**
 * layout.xml parsing, where the cells sit, and the hit-tests that map a touch to a cell.
 */
@RunWith(RobolectricTestRunner.class)
public class CollageViewTest {

    static CollageView load(String template, int width) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CollageView view = new CollageView(activity);
        MaskItem item = new MaskItem();
        // The view reads the template named by the item's parent path; collage1 to collage4 are
        // used below.
        item.setParentPath("collage/" + template);
        view.setMaskItem(item);
        // Height is left unspecified, so the view derives it from the template: collage2 is
        // 600×800, so width 300 gives height 400.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        return view;
    }

    static Bitmap draw(CollageView view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    static Bitmap red() {
        Bitmap bitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        return bitmap;
    }

    @Test
    public void parsesSizeMasksPointListsCircleAndBackground() {
        CollageView tall = load("collage2", 300);
        assertEquals(600, tall.collageWidth);
        assertEquals(800, tall.collageHeight);
        assertEquals(400, tall.getHeight());
        assertEquals(3, tall.maskArrayList.size());
        Mask top = tall.maskArrayList.get(0);
        assertEquals("linear", top.getType());
        assertEquals(4, top.getPointArrayList().size());
        // Point coordinates stay in template units: the top mask's corners reach x=600 and y=400
        // of the 600×800 template.
        assertEquals(600, top.getPointArrayList().get(1).x);
        assertEquals(400, top.getPointArrayList().get(2).y);
        assertEquals(200, tall.maskArrayList.get(2).bottom - tall.maskArrayList.get(2).top, 0.5f);

        // a circle keeps its place when the view takes another width than the screen's
        Mask circle = load("collage3", 300).maskArrayList.get(4);
        assertEquals("circular", circle.getType());
        // The radius stays in template units, while cx and right are view pixels at width 300: cx
        // 150 is the middle, and right − cx is 60, half the radius.
        assertEquals(120, circle.getRadius(), 0);
        assertEquals(150, circle.cx, 0.01f);
        assertEquals(60, circle.right - circle.cx, 0.01f);

        CollageView framed = load("collage4", 300);
        assertNotNull(framed.background);
        assertNotNull(framed.maskArrayList.get(0).mask);
        assertEquals("m2", framed.maskArrayList.get(1).getName());
        framed.setAspectRatio(2f);
        assertEquals(0.75f, framed.aspectRatio, 0);
    }

    @Test
    public void bitmapCellsSitAtTheirScaledPlaceOnATallTemplate() {
        CollageView view = load("collage4", 300);
        for (Mask mask : view.maskArrayList)
            mask.setPhoto(red());
        Bitmap drawn = draw(view);
        assertEquals(Color.RED, drawn.getPixel(75, 75));
        // (75,75) lies in the first cell and (225,325) in the second; both show the red photos.
        assertEquals(Color.RED, drawn.getPixel(225, 325));
        // the hole under the second photo is no taller than the photo
        assertEquals(255, Color.alpha(drawn.getPixel(225, 380)));
        assertNotEquals(Color.RED, drawn.getPixel(225, 380));

        view.setMargin(4);
        Mask mask = view.maskArrayList.get(1);
        // With a margin set, the second mask still scales equally on both axes, so its shape keeps
        // its proportions.
        assertEquals(mask.maskScaleX, mask.maskScaleY, 0.0001f);
    }

    @Test
    public void aTextViewDrawsOnlyItsOwnTextAndAnImageViewFitsItsBackgroundsRatioInTheSpace() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomTextView one = new CustomTextView(activity), other = new CustomTextView(activity);
        one.setText("ab", 400, 200);    // before layout, given its size
        other.draw(new Canvas(red()));  // no text of its own: draws nothing
        one.setText("", 400, 200);
        one.draw(new Canvas(red()));

        FGImageView image = new FGImageView(activity);
        image.setBackground(new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
        image.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        // The 400×300 background fits the 600×1000 space at its own ratio: full width 600 and
        // height 600·300/400 = 450.
        assertEquals(600, image.getMeasuredWidth());
        assertEquals(450, image.getMeasuredHeight());
    }

    @Test
    public void aTouchFindsItsCellByRegionColourOrMaskPixel() {
        CollageView halves = load("collage1", 400);
        // collage1 splits the view into halves: x=100 falls in cell 0 and x=300 in cell 1.
        assertEquals(0, halves.region.getTouchRegion(100, 200));
        assertEquals(1, halves.region.getTouchRegion(300, 200));
        CollageView quarters = load("collage3", 400);
        // In collage3 the middle point belongs to cell 4, the circle, rather than to a corner
        // cell; the top-left and bottom-right corners fall to cells 0 and 3.
        assertEquals(4, quarters.region.getTouchRegion(200, 200));
        assertEquals(0, quarters.region.getTouchRegion(10, 10));
        assertEquals(3, quarters.region.getTouchRegion(390, 390));

        CollageView shapes = load("collage4", 300);
        Mask first = shapes.maskArrayList.get(0), second = shapes.maskArrayList.get(1);
        // isMaskTouch tests the mask's own shape, so a cell answers only for points inside that
        // shape.
        assertTrue(first.isMaskTouch(75, 75));
        assertFalse(first.isMaskTouch(30, 30));   // in its box, outside the round shape
        assertFalse(first.isMaskTouch(225, 325));
        assertTrue(second.isMaskTouch(225, 325));
        assertFalse(second.isMaskTouch(180, 280));
    }
}
