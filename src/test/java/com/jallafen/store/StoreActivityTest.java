/*
 * Runs StoreActivity under Robolectric against a local ContentServer started before each test,
 * covering the five store tabs, downloading and applying pip and sticker packs, a filter pack
 * already on disk, and an unreachable server. Helpers wait for background work by idling the main
 * looper in a polling loop, lay out a tab's list so its row views exist, find a row's Download or
 * Apply button in either a grid or a JazzyViewPager row, and read the last broadcast the app sent.
 * Every tab is expected to list two categories once its catalogue has loaded.
 */
package com.jallafen.store;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.as.pip.photo.server.ContentServer;
import com.example.pipcamera.PIPCameraActivity;
import com.jfeinstein.jazzyviewpager.JazzyViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoreActivityTest {
    /**
     * Tab names in pager order; BOXES holds each tab's checkbox at the same index.
     */
    static final String[] TABS = {"pip", "filter", "sticker", "magazine", "photo_collage"};
    static final int[] BOXES = {com.jallafen.R.id.pip_store, com.jallafen.R.id.filter_store,
            com.jallafen.R.id.sticker_store, com.jallafen.R.id.mag_store, com.jallafen.R.id.collage_store};

    @Before
    public void server() throws Exception {
        // Every test needs the server; the unreachable-server test stops it and starts it again
        // itself.
        ContentServer.start();
    }

    /** Idles the main looper until the condition holds, for at most fifteen seconds. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        // 150 rounds of idling plus a 100 ms sleep; the assertTrue afterwards fails the test if
        // the condition never held.
        for (int i = 0; i < 150 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(done.call());
    }

    static StoreActivity open(String tab) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreActivity.class);
        // A null tab leaves CURRENT_TAB unset, so the activity chooses its own starting tab.
        if (tab != null)
            intent.putExtra(StoreActivity.CURRENT_TAB, tab);
        return Robolectric.buildActivity(StoreActivity.class, intent).setup().get();
    }

    /** The list of the tab's fragment, laid out, once the server's categories are in it. */
    static ListView list(final StoreActivity activity, final int tab) throws Exception {
        // The fragment and its view can still be null right after setup, so both are checked
        // before the row count.
        waitFor(() -> activity.getFragment(tab) != null && activity.getFragment(tab).getView() != null
                && ((ListView) activity.getFragment(tab).getView().findViewById(com.jallafen.R.id.list_view)).getCount() == 2);
        ListView list = activity.getFragment(tab).getView().findViewById(com.jallafen.R.id.list_view);
        // ListView creates child rows only during layout, so without measure and layout getChildAt
        // returns null; 4000 px of height fits both rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** The Download / Apply button of a grid row's cell, or of a feature row's page. */
    static TextView button(ListView list, int row, int cell) {
        // Child index equals row position only because the list is laid out from the top.
        View rowView = list.getChildAt(row);
        ViewGroup cells = rowView.findViewById(com.jallafen.R.id.gridLayout);
        // Grid rows have gridLayout; feature rows have a JazzyViewPager instead, and the cell
        // index then picks the page.
        if (cells == null)
            cells = rowView.findViewById(com.jallafen.R.id.jazzy_view_pager);
        return cells.getChildAt(cell).findViewById(com.jallafen.R.id.store_download);
    }

    static File ext(String path) {
        return new File(Environment.getExternalStorageDirectory(), RuntimeEnvironment.getApplication().getString(com.jallafen.R.string.app_folder) + "/" + path);
    }

    static Intent lastBroadcast() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Throws if nothing has been broadcast yet.
        return sent.get(sent.size() - 1);
    }

    @Test
    public void downloadsAPipPackAndAppliesIt() throws Exception {
        StoreActivity activity = open("pip");
        final PIPFragment fragment = (PIPFragment) activity.getFragment(0);
        ListView list = list(activity, 0);
        // Row 1 is the New category.
        assertEquals("New", ((TextView) list.getChildAt(1).findViewById(com.jallafen.R.id.categorytitle)).getText().toString());
        button(list, 1, 0).performClick();
        // progressText reads Apply once the download and unzip have finished.
        waitFor(() -> fragment.progressText.getText().toString().equals("Apply"));

        // Unpacked into .pip/leaf_frame together with download.txt, and the zip itself is removed.
        for (String file : new String[]{"thumb.png", "info.json", "source.png", "mask.png", "download.txt"})
            assertTrue(file, ext(".pip/leaf_frame/" + file).exists());
        assertFalse(ext(".pip/leaf_frame.zip").exists());
        assertTrue(fragment.download_dailog.isShowing());
        assertEquals(100, fragment.progressBar.getProgress());
        // The list is laid out again so the rebound row shows the padded Apply label.
        assertEquals("   Apply   ", button(list(activity, 0), 1, 0).getText().toString());

        // Clicking the dialog's progress bar applies the pack: a broadcast with its name, then,
        // after idling, PIPCameraActivity started with the same name.
        fragment.progressBar.performClick();
        assertEquals("com.jallafen.store.pipaction", lastBroadcast().getAction());
        assertEquals("leaf_frame", lastBroadcast().getStringExtra("name"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PIPCameraActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("leaf_frame", opened.getStringExtra("name"));
    }

    @Test
    public void aGridCellRecycledForTheNextItemShowsAndDownloadsThatItem() throws Exception {
        StoreActivity activity = open("pip");
        final PIPFragment fragment = (PIPFragment) activity.getFragment(0);
        GridView grid = list(activity, 0).getChildAt(1).findViewById(com.jallafen.R.id.gridLayout);
        // Passing cell 0's view as convertView makes the adapter reuse it for position 1; the
        // reused cell must show and download wave_frame.
        View cell = grid.getAdapter().getView(1, grid.getChildAt(0), grid);
        assertEquals("wave_frame", ((TextView) cell.findViewById(com.jallafen.R.id.name)).getText().toString());
        cell.findViewById(com.jallafen.R.id.store_download).performClick();
        waitFor(() -> fragment.progressText.getText().toString().equals("Apply"));
        assertTrue(ext(".pip/wave_frame/info.json").exists());
        // leaf_frame, shown by the cell before reuse, is not downloaded.
        assertFalse(ext(".pip/leaf_frame").exists());
    }

    @Test
    public void opensAtEachTabAndListsItsCategories() throws Exception {
        // With no tab extra the pager opens at 0 and no store checkbox is checked.
        StoreActivity activity = open(null);
        assertEquals(0, activity.viewPager.getCurrentItem());
        for (int box : BOXES)
            assertFalse(((CheckBox) activity.findViewById(box)).isChecked());
        // Each Download button carries its RowItem as tag; row 0, cell 0 of the pip tab is
        // heart_frame.
        assertEquals("heart_frame", ((RowItem) button(list(activity, 0), 0, 0).getTag()).getName());

        for (int tab = 0; tab < TABS.length; tab++) {
            activity = open(TABS[tab]);
            assertEquals(tab, activity.viewPager.getCurrentItem());
            assertTrue(((CheckBox) activity.findViewById(BOXES[tab])).isChecked());
            ListView list = list(activity, tab);
            assertEquals("New", ((TextView) list.getChildAt(1).findViewById(com.jallafen.R.id.categorytitle)).getText().toString());
            // The second cell of the New row has the tab's type and is not downloaded yet.
            RowItem item = (RowItem) button(list, 1, 1).getTag();
            assertEquals(TABS[tab], item.getType());
            assertFalse(item.isDownloaded());
        }
    }

    @Test
    public void downloadsAStickerPackFromTheFeatureRow() throws Exception {
        StoreActivity activity = open("sticker");
        final StickerFragment fragment = (StickerFragment) activity.getFragment(2);
        ListView list = list(activity, 2);
        // Row 0 of the sticker tab is a feature row shown through a JazzyViewPager.
        assertTrue(list.getChildAt(0).findViewById(com.jallafen.R.id.jazzy_view_pager) instanceof JazzyViewPager);
        button(list, 0, 0).performClick();
        waitFor(() -> fragment.progressText.getText().toString().equals("Apply"));

        // Sticker images land in .hearts with thumb and source subfolders, while download.txt goes
        // to .sticker/hearts.
        for (String file : new String[]{"thumb/hearts_1.png", "thumb/hearts_3.png", "source/hearts_1.png", "source/hearts_3.png"})
            assertTrue(file, ext(".hearts/" + file).exists());
        assertTrue(ext(".sticker/hearts/download.txt").exists());
        assertEquals("   Apply   ", button(list(activity, 2), 0, 0).getText().toString());

        // Once downloaded the same button applies, broadcasting the sticker action with the pack
        // name.
        button(list, 0, 0).performClick();
        assertEquals("com.jallafen.store.sticker", lastBroadcast().getAction());
        assertEquals("hearts", lastBroadcast().getStringExtra("name"));
    }

    @Test
    public void aFilterPackOnDiskIsListedDownloadedAndAppliesWithItsType() throws Exception {
        // mkdirs returning true shows the folder did not exist before; a bare folder is enough for
        // the pack to be listed as downloaded.
        assertTrue(ext(".filter/amaro").mkdirs());
        StoreActivity activity = open("filter");
        ListView list = list(activity, 1);
        TextView apply = button(list, 0, 0);
        RowItem item = (RowItem) apply.getTag();
        assertTrue(item.isDownloaded());
        // A pack found on disk has no download URL.
        assertEquals(null, item.getPathUrl());
        assertEquals("   Apply   ", apply.getText().toString());
        assertEquals("Amaro", ((TextView) list.getChildAt(0).findViewById(com.jallafen.R.id.name)).getText().toString());

        apply.performClick();
        Intent sent = lastBroadcast();
        assertEquals("com.jallafen.store.filter", sent.getAction());
        assertEquals("amaro", sent.getStringExtra("name"));
        // The broadcast carries the upper-case filter type and the display title even though the
        // folder holds no info.json.
        assertEquals("LOOKUP_AMATORKA", sent.getStringExtra("filterType"));
        assertEquals("Amaro", sent.getStringExtra("title"));
    }

    @Test
    public void anUnreachableServerGivesTheToastAndKeepsTheSpinner() throws Exception {
        // Stopped before the activity opens, so its first catalogue fetch fails.
        ContentServer.stop();
        try {
            final StoreActivity activity = open("magazine");
            waitFor(() -> "No Internet Connection!!".equals(ShadowToast.getTextOfLatestToast()));
            MagzineFragment fragment = (MagzineFragment) activity.getFragment(3);
            // The loading spinner stays visible and the list stays empty after the failure.
            assertEquals(View.VISIBLE, fragment.loadingProgress.getVisibility());
            assertEquals(0, fragment.listView.getCount());
        } finally {
            // Restarted even when an assertion fails.
            ContentServer.start();
        }
    }
}
