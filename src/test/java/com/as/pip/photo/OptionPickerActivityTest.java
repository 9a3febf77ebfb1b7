/*
 * Tests for OptionPickerActivity, the home screen. Its list loads store rows asynchronously behind
 * a header of tiles. Each tile starts a screen, the menu button toggles a drawer, and a row's
 * download opens a dialog whose Apply sends a broadcast for the pack's type. The last test stops
 * ContentServer and checks that the screen still opens. waitFor comes from StoreActivityTest, and
 * settle advances the clock while drawing so the drawer animation can finish.
 */
package com.as.pip.photo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.as.pip.photo.magazine.MagazineActivity;
import com.as.pip.photo.server.ContentServer;
import com.example.pipcamera.PIPCameraActivity;
import com.jallafen.store.RowItem;
import com.jallafen.store.StoreCategory;
import com.jallafen.store.StoreActivity;
import com.rentavo.grid.collage.LaunchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.jallafen.store.StoreActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OptionPickerActivityTest {

    @Before
    public void setUp() throws Exception {
        // AppStart.host runs before every test, as in the camera tests.
        AppStart.host();
    }

    /** The host draws no frames by itself: the drawer slides as it is drawn while the clock runs. */
    static void settle(DrawerLayout drawer) {
        // Forty rounds of 50 ms give 2 s of simulated time. The root view is drawn after each
        // round, onto a bitmap the size of the root.
        View root = drawer.getRootView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            root.draw(canvas);
        }
    }

    @Test
    public void homeListsTheStoreRowsAndItsTilesOpenTheirScreens() throws Exception {
        final OptionPickerActivity activity = Robolectric.buildActivity(OptionPickerActivity.class).setup().get();
        final ListView list = activity.findViewById(R.id.list_view);
        // Position 0 is the header, so more than one item means at least one store row has loaded.
        waitFor(() -> list.getAdapter().getCount() > 1);
        View header = list.getAdapter().getView(0, null, list);
        // the native ads never load, so the header slot holds the banner stand-in
        assertEquals(1, ((ViewGroup) header.findViewById(R.id.adContainer1)).getChildCount());

        // tiles and screens are parallel arrays. Every tile except camera lives in the header,
        // which is built through the adapter.
        int[] tiles = {R.id.camera, R.id.effects, R.id.pip, R.id.magazine, R.id.collage, R.id.library};
        Class<?>[] screens = {CameraActivity.class, CameraActivity.class, PIPCameraActivity.class,
                MagazineActivity.class, LaunchActivity.class, StoreActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            View tile = tiles[i] == R.id.camera ? activity.findViewById(tiles[i]) : header.findViewById(tiles[i]);
            tile.performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // Only the effects tile sends showFilter, the extra CameraActivity uses to open with
            // its filter strip.
            assertEquals(tiles[i] == R.id.effects, started.getBooleanExtra("showFilter", false));
        }

        DrawerLayout drawer = activity.findViewById(R.id.draw_layout);
        View menu = activity.findViewById(R.id.menu);
        // Each menu press toggles the drawer. settle lets the slide finish before the drawer's
        // state is checked.
        menu.performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(activity.findViewById(R.id.left_drawer)));
        menu.performClick();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(activity.findViewById(R.id.left_drawer)));

        // a feature row with no items yet shows an empty grid
        StoreCategory empty = new StoreCategory(null, 0, "feature");
        empty.setRowItemArrayList(new ArrayList<>());
        // The empty category becomes the last row, so the test builds the view at
        // storeCategoryArrayList.size() − 1.
        activity.onRowItemLoaded(empty);
        View row = activity.listViewAdapter.getView(activity.storeCategoryArrayList.size() - 1, null, list);
        assertEquals(0, ((GridView) row.findViewById(R.id.gridLayout)).getAdapter().getCount());
    }

    @Test
    public void aRowsDownloadShowsTheDialogThenApplySendsThePacksBroadcast() throws Exception {
        final OptionPickerActivity activity = Robolectric.buildActivity(OptionPickerActivity.class).setup().get();
        final ListView list = activity.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter().getCount() > 1);
        // Row 2 is a store row. Its first cell's download button carries the RowItem as its tag.
        View row = list.getAdapter().getView(2, null, list);
        GridView grid = row.findViewById(R.id.gridLayout);
        View cell = grid.getAdapter().getView(0, null, grid);
        RowItem item = (RowItem) cell.findViewById(R.id.store_download).getTag();
        cell.findViewById(R.id.store_download).performClick();
        // The dialog's text turns to Apply when the download completes. The bar then reads 100,
        // and a download.txt marker exists under PIPPhoto/.<type>/<name>/.
        waitFor(() -> "Apply".equals(activity.progressText.getText().toString()));
        assertTrue(activity.download_dailog.isShowing());
        assertEquals(100, activity.progressBar.getProgress());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "PIPPhoto/." + item.getType() + "/" + item.getName() + "/download.txt").exists());

        // types and actions are parallel arrays. After the item's type is changed, a click on the
        // progress bar acts as Apply and sends the action for that type, with the pack name in
        // "name".
        String[] types = {"filter", "sticker", "pip", "magazine", "photo_collage"};
        String[] actions = {"com.jallafen.store.filter", "com.jallafen.store.sticker", "com.jallafen.store.pipaction",
                "com.jallafen.store.magazine", "com.jallafen.store.photo_collage"};
        for (int i = 0; i < types.length; i++) {
            activity.rowItem.setType(types[i]);
            activity.progressBar.performClick();
            List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
            assertEquals(actions[i], sent.get(sent.size() - 1).getAction());
            assertEquals(item.getName(), sent.get(sent.size() - 1).getStringExtra("name"));
        }
        // a filter pack's Apply names its filter, as the store's Apply does
        Intent filter = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(sent -> actions[0].equals(sent.getAction())).findFirst().get();
        assertTrue(item.filterType != null && item.titleName != null);
        assertEquals(item.filterType, filter.getStringExtra("filterType"));
        assertEquals(item.titleName, filter.getStringExtra("title"));
        activity.download_dailog.findViewById(R.id.close_btn).performClick();
        assertFalse(activity.download_dailog.isShowing());
    }

    @Test
    public void theScreenOpensWithNoServer() throws Exception {
        ContentServer.stop();
        OptionPickerActivity activity = Robolectric.buildActivity(OptionPickerActivity.class).setup().get();
        // With ContentServer stopped, the load fails and shows this toast. The list then holds
        // only its header.
        waitFor(() -> "Some error occurred!!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, ((ListView) activity.findViewById(R.id.list_view)).getAdapter().getCount());
    }
}
