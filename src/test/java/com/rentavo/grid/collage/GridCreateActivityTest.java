/*
 * Runs GridCreateActivity on a 411dp-wide screen through the whole collage flow. The tests pick
 * photos for template cells, move a filled photo, change ratio and background, and finish into
 * CollageResultActivity and then FinalActivity. They also open a downloaded template pack from
 * external storage and use grid-frame layouts from the strip and from FrameViewActivity. Templates
 * load in the background, so start waits until at least four are listed. Finished collages pass
 * through static fields, CollageResultActivity.resultImage and FinalActivity.savedBmp, which the
 * tests read directly.
 */
package com.rentavo.grid.collage;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.jallafen.FinalActivity;
import com.rentavo.grid.maker.CollageResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;

import static com.rentavo.grid.collage.CollageTests.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 411dp width is what the ratio checks divide, so heights follow directly from it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class GridCreateActivityTest {

    static GridCreateActivity start() throws Exception {
        final GridCreateActivity activity = Robolectric.buildActivity(GridCreateActivity.class).setup().get();
        // The activity lists its templates from a background task; without a downloaded pack there
        // are four, and settle waits up to about five seconds for them.
        settle(() -> activity.maskItems.size() >= 4);
        return activity;
    }

    static void tapStrip(GridCreateActivity activity, int list, int position) {
        RecyclerView strip = (RecyclerView) activity.findViewById(list);
        // The holder exists only for items the strip has laid out, so the positions used here must
        // be on screen.
        strip.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.gl_thumb).performClick();
        idle();
    }

    static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    @Test
    public void aTemplateCellPicksItsPhotoAndTheCollageGoesToTheResult() throws Exception {
        GridCreateActivity activity = start();
        CollageView view = (CollageView) activity.findViewById(R.id.shape_view);
        // the photos asked for on start, one per cell of the first template
        assertEquals(2, shadowOf(activity).peekNextStartedActivityForResult().intent.getIntExtra("no_of_images", 0));
        pick(activity, image(Color.RED, 60, 60), image(Color.BLUE, 60, 60));

        // Strip position 1 switches to a three-cell template; tapping an empty cell then asks for
        // that cell's photo only.
        tapStrip(activity, R.id.mask_list, 1);
        assertEquals(3, view.maskArrayList.size());
        tap(view, 200, 100);
        assertEquals(1, shadowOf(activity).peekNextStartedActivityForResult().intent.getIntExtra("no_of_images", 0));
        pick(activity, image(Color.GREEN, 300, 200));
        tap(view, 100, 400);
        pick(activity, image(Color.YELLOW, 100, 100));

        activity.findViewById(R.id.done).performClick();
        // Done renders the collage at the view's size, so each photo's colour is found at the
        // point that was tapped.
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(CollageResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(view.getHeight(), CollageResultActivity.resultImage.getHeight());
        assertEquals(Color.GREEN, pixel(CollageResultActivity.resultImage, 200, 100));
        assertEquals(Color.YELLOW, pixel(CollageResultActivity.resultImage, 100, 400));

        CollageResultActivity end = Robolectric.buildActivity(CollageResultActivity.class, result).setup().get();
        // The result screen forwards the same bitmap to FinalActivity through savedBmp, marks it
        // as an image and closes at once.
        Intent last = shadowOf(end).getNextStartedActivity();
        assertEquals(FinalActivity.class.getName(), last.getComponent().getClassName());
        assertTrue(last.getBooleanExtra("isImage", false));
        assertSame(CollageResultActivity.resultImage, FinalActivity.savedBmp);
        assertTrue(end.isFinishing());
    }

    @Test
    public void aFilledCellMovesInsteadOfPickingAndRatioAndBackgroundChangeTheCollage() throws Exception {
        GridCreateActivity activity = start();
        CollageView view = (CollageView) activity.findViewById(R.id.shape_view);
        pick(activity, image(Color.RED, 400, 200), image(Color.BLUE, 60, 60));
        Mask left = view.maskArrayList.get(0);
        assertTrue(left.havePhoto && view.maskArrayList.get(1).havePhoto);

        touch(view, MotionEvent.ACTION_DOWN, 100, 200);
        // A touch on a filled cell starts no picker; the cell takes the gesture as a move.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        float cy = left.customImage.getCy();
        touch(view, MotionEvent.ACTION_MOVE, 100, 170);
        touch(view, MotionEvent.ACTION_UP, 100, 170);
        assertEquals(cy, left.customImage.getCy(), 0.01f);  // no gap may open at the top
        float cx = left.customImage.getCx();
        touch(view, MotionEvent.ACTION_DOWN, 100, 200);
        touch(view, MotionEvent.ACTION_MOVE, 60, 200);
        // The wide 400×200 photo has room to the sides, so a 40-pixel drag to the left moves its
        // centre by exactly 40.
        assertEquals(cx - 40, left.customImage.getCx(), 0.01f);

        activity.findViewById(R.id.b_3).performClick();
        idle();
        // b_3 selects 16:9, and 411/(16/9) = 231.2 is stored as 231; ratio 0 is 2:3, and 411/(2/3)
        // = 616.5 becomes 616.
        assertEquals((int) (411 / (16f / 9)), view.getHeight());
        activity.changeLayoutRatio(0);
        idle();
        assertEquals((int) (411 / (2f / 3)), view.getHeight());

        tapStrip(activity, R.id.background_list, 2);
        assertTrue(activity.collage.getBackground() instanceof BitmapDrawable);
        ColorView colors = (ColorView) activity.findViewById(R.id.color_view);
        touch(colors, MotionEvent.ACTION_DOWN, 1, 5);
        // A touch at (1,5) lands on the ColorView's first swatch, so the image background gives
        // way to a ColorDrawable of colorList[0].
        assertEquals(Color.parseColor(colors.colorList[0]), ((ColorDrawable) activity.collage.getBackground()).getColor());

        // a round cell's photo still fills its circle after a ratio change, up to the circle's top
        tapStrip(activity, R.id.mask_list, 2);
        Mask round = view.maskArrayList.get(4);
        // Strip position 2 is a five-cell template whose round cell sits at the view's middle;
        // tapping there asks for that cell's photo.
        tap(view, 205, view.getHeight() / 2f);
        pick(activity, image(Color.CYAN, 100, 100));
        assertTrue(round.havePhoto);
        activity.changeLayoutRatio(1);
        idle();
        activity.findViewById(R.id.done).performClick();
        // The circle's top in view pixels is the middle height minus the template radius times the
        // mask's scale; three pixels below it must already show the photo.
        float top = view.getHeight() / 2f - round.getRadius() * round.maskScaleX;
        assertEquals(Color.CYAN, pixel(CollageResultActivity.resultImage, 205, top + 3));
    }

    @Test
    public void theDownloadedTemplateTheStoreNamesOpensWithItsMaskImageAndIsListed() throws Exception {
        // A downloaded pack: layout.xml with one 200×200 mask named hole, its mask image hole.png,
        // thumb.png and an empty download.txt.
        File pack = new File(Environment.getExternalStorageDirectory(), "PIPPhoto/.photo_collage/round");
        pack.mkdirs();
        FileWriter xml = new FileWriter(new File(pack, "layout.xml"));
        xml.write("<collage><name>round</name><width>400</width><height>400</height><mask><mask_name>hole</mask_name>"
                + "<left>100</left><top>100</top><right>300</right><bottom>300</bottom><cx>200</cx><cy>200</cy></mask></collage>");
        xml.close();
        image(Color.BLACK, 200, 200).renameTo(new File(pack, "hole.png"));
        image(Color.GRAY, 20, 20).renameTo(new File(pack, "thumb.png"));
        new File(pack, "download.txt").createNewFile();
        // A sibling folder with none of these files, which the listing deletes.
        File broken = new File(pack.getParentFile(), "unfinished");
        broken.mkdirs();

        // as StoreBroadcastReceiver opens it on the pack's Apply
        final GridCreateActivity activity = Robolectric.buildActivity(GridCreateActivity.class, new Intent().putExtra("name", "round")).setup().get();
        // Five templates: the four that start() waits for plus the pack.
        settle(() -> activity.maskItems.size() == 5);
        CollageView view = (CollageView) activity.findViewById(R.id.shape_view);
        assertEquals(1, view.maskArrayList.size());
        assertNotNull(view.maskArrayList.get(0).mask);
        // Opened by name, the pack is the template shown, and its one cell asks for one photo
        // straight away.
        assertEquals(1, shadowOf(activity).getNextStartedActivityForResult().intent.getIntExtra("no_of_images", 0));
        tap(view, 205, 205);
        touch(view, MotionEvent.ACTION_MOVE, 210, 205);   // the empty cell has nothing to move
        pick(activity, image(Color.MAGENTA, 100, 100));
        assertTrue(view.maskArrayList.get(0).havePhoto);

        MaskItem item = activity.maskItems.get(4);
        assertTrue(item.getFromDevice());
        // The listed pack is marked as coming from the device and points at its folder.
        assertEquals(pack.getPath(), item.getParentPath());
        assertFalse(broken.exists());
        tapStrip(activity, R.id.mask_list, 0);
        tapStrip(activity, R.id.mask_list, 4);
        // Switching away and back rebuilds the pack's single mask.
        assertEquals(1, view.maskArrayList.size());

        // a loader hands over each template, then says once that it is done, an unfinished pack dropped
        broken.mkdirs();
        final ArrayList<Integer> done = new ArrayList<>();
        final int[] items = {0};
        // A fresh loader runs over the collage list after the unfinished folder is made again;
        // onItemLoaded counts templates and onLoadingDoneCallback records the count.
        new LoadMaskThumbAysnc(activity, new LoadItemCallback() {
            public void onItemLoaded(MaskItem list, String type) { items[0]++; }
            public void onLoadingDoneCallback() { done.add(items[0]); }
            public void onDetailLoaded(Mask mask) { }
        }, "collage").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        settle(() -> !done.isEmpty());
        // The single recorded count, 5, matches the activity's own list.
        assertEquals(Arrays.asList(5), done);
    }

    @Test
    public void frameLayoutsFromTheStripAndFromTheFramePickerGiveCellsThatPickTheirPhotos() throws Exception {
        GridCreateActivity activity = start();
        // An empty answer to the start-up picker, so no cell has a photo.
        pick(activity);
        // Frame strip position 1 shows a grid-frame layout in place of the collage view; findCells
        // collects its three CustomImageView cells.
        tapStrip(activity, R.id.frame_list, 1);
        assertEquals(View.VISIBLE, activity.gridFrame.getVisibility());
        ArrayList<CustomImageView> cells = LinearCollageActivity.findCells(activity.gridFrame, new ArrayList<CustomImageView>());
        assertEquals(3, cells.size());
        tap(cells.get(0), 20, 20);
        pick(activity, image(Color.CYAN, 80, 80));
        assertNotNull(cells.get(0).customImage);
        // A second tap on the now filled cell starts no picker.
        tap(cells.get(0), 20, 20);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        activity.findViewById(R.id.more_frames).performClick();
        // More frames asks FrameViewActivity for a layout; that request is used to build the frame
        // screen.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        FrameViewActivity frames = Robolectric.buildActivity(FrameViewActivity.class, request).setup().get();
        settle(() -> frames.position == 4);
        assertEquals(4, frames.position);   // a quarter of the templates to each page
        // a shape page shows the templates handed to it, before it is added or after
        ShapeCollageFragment shapes = new ShapeCollageFragment();
        shapes.setArguments(new Bundle());
        // The list is handed over before the fragment is added, and the grid shows all four
        // templates.
        shapes.setMaskItemArrayList(new ArrayList<>(activity.maskItems));
        frames.getSupportFragmentManager().beginTransaction().add(shapes, "shapes").commitNow();
        GridView shapeGrid = (GridView) shapes.getView().findViewById(R.id.gridview);
        assertEquals(4, shapeGrid.getAdapter().getCount());
        shapes.setMaskItemArrayList(new ArrayList<>(activity.maskItems.subList(0, 1)));
        // Setting a shorter list afterwards updates the shown grid's adapter to one item.
        assertEquals(1, shapeGrid.getAdapter().getCount());
        GridView grid = (GridView) frames.findViewById(R.id.pager).findViewById(R.id.gridview);
        // Clicking the fourth frame on the first page stores frame23 in the static
        // FrameFragment.frame and finishes FrameViewActivity.
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        assertEquals(R.layout.frame23, (int) FrameFragment.frame);
        assertTrue(frames.isFinishing());
        // The frame screen's result is fed back against the request, and the chosen layout brings
        // two cells.
        shadowOf(activity).receiveResult(request, shadowOf(frames).getResultCode(), shadowOf(frames).getResultIntent());
        idle();
        assertEquals(2, LinearCollageActivity.findCells(activity.gridFrame, new ArrayList<CustomImageView>()).size());

        tapStrip(activity, R.id.mask_list, 2);
        // Choosing a shape template hides the grid frame and shows that template's five masks.
        assertEquals(View.GONE, activity.gridFrame.getVisibility());
        assertEquals(5, ((CollageView) activity.findViewById(R.id.shape_view)).maskArrayList.size());
    }
}
