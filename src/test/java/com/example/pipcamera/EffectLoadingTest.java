/*
 * Checks how effect packs are found and read. LoadEffectThumbAsyncTask lists the asset effects
 * plus the PIPPhoto/.pip folders that hold a download.txt marker and deletes the folders without
 * one, and LoadEffectDetailsAysncTask reads a pack's info.json into an EffectItem. The shared
 * callback records every loaded item and the count at the moment loading reports done. That record
 * is never cleared within a test, so successive loads add to it.
 */
package com.example.pipcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** How effect packs are found on the device and read from their info.json. */
@RunWith(RobolectricTestRunner.class)
public class EffectLoadingTest {

    /**
     * loaded collects every item reported by any load in the test. doneAt stores loaded.size()
     * each time the done callback fires, so it shows both how often the callback fired and when.
     */
    final List<EffectItem> loaded = new ArrayList<>();
    final List<Integer> doneAt = new ArrayList<>();
    final LoadItemCallback callback = new LoadItemCallback() {
        public void onItemLoaded(EffectItem item) { loaded.add(item); }
        public void onLoadingDoneCallback() { doneAt.add(loaded.size()); }
        public void onDetailLoaded(EffectItem item) { }
    };

    /**
     * Creates a folder under external storage plus empty files inside it. This is enough to build
     * or leave out the download.txt marker.
     */
    static File dir(String path, String... files) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), path);
        dir.mkdirs();
        for (String f : files) new File(dir, f).createNewFile();
        return dir;
    }

    @Test
    public void onlyMarkedPacksAreListedOthersAreDeleted() throws Exception {
        // a_done has the marker and a thumbnail. b_half has a nested folder and no marker, so the
        // whole b_half folder is expected to be deleted.
        dir("PIPPhoto/.pip/a_done", "download.txt", "thumb.jpg");
        File half = dir("PIPPhoto/.pip/b_half/sub", "thumb.png");
        // loadFromDevice runs directly on the test thread. Idling the main looper then delivers
        // any callbacks it posted.
        new LoadEffectThumbAsyncTask(RuntimeEnvironment.getApplication(), callback, "effect").loadFromDevice();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, loaded.size());
        assertEquals("a_done", loaded.get(0).effectName);
        assertTrue(loaded.get(0).getThumbPath().endsWith("/a_done/thumb.jpg"));
        assertFalse(half.getParentFile().exists());
    }

    /**
     * Runs the whole task on the thread pool and polls for up to 300 rounds of 10 ms, idling the
     * main looper each round so posted item and done callbacks get delivered before the test goes
     * on.
     */
    void load() throws Exception {
        LoadEffectThumbAsyncTask task = new LoadEffectThumbAsyncTask(RuntimeEnvironment.getApplication(), callback, "effect");
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        for (int i = 0; i < 300 && task.getStatus() != AsyncTask.Status.FINISHED; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void loadingIsDoneOnceAfterTheLastItem() throws Exception {
        // no device folder: the two asset effects
        load();
        // The two asset effects load and the done callback fires once, after both.
        assertEquals(Arrays.asList(2), doneAt);
        // a marked pack and a folder without the marker, which is deleted
        dir("PIPPhoto/.pip/a_done", "download.txt");
        dir("PIPPhoto/.pip/b_half");
        load();
        // The second load reports two assets plus a_done, which is three more items on top of the
        // earlier two. Done is recorded once at 2 + 3 = 5, and the unmarked b_half adds nothing.
        assertEquals(Arrays.asList(2, 5), doneAt);
    }

    @Test
    public void infoJsonGivesTheShapeOnlyWithCoordinate() throws Exception {
        LoadEffectDetailsAysncTask task = new LoadEffectDetailsAysncTask(RuntimeEnvironment.getApplication(), callback);
        File plain = dir("packs/plain");
        try (FileWriter w = new FileWriter(new File(plain, "info.json"))) {
            w.write("{\"name\": \"plain\"}");
        }
        EffectItem item = new EffectItem();
        item.isFromDevice = true;
        item.setParentPath(plain.getPath() + "/");
        task.loadCoordinateFile(item);
        // Without a coordinate block the item has no mask and no mask path, but the source path is
        // still the parent path plus source.png.
        assertFalse(item.isHasMask());
        assertNull(item.getMaskPath());
        assertEquals(plain.getPath() + "/source.png", item.getSourcePath());

        // no info.json: the item comes back as it was
        EffectItem missing = new EffectItem();
        missing.isFromDevice = true;
        missing.setParentPath(dir("packs/none").getPath() + "/");
        task.loadCoordinateFile(missing);
        // A pack with no info.json leaves the item untouched, so the source path stays null.
        assertNull(missing.getSourcePath());

        // text layers without a font file take the default typeface
        try (FileWriter w = new FileWriter(new File(plain, "info.json"))) {
            w.write("{\"text\": [{\"left\": 1, \"top\": 2, \"right\": 3, \"bottom\": 4, \"textcolor\": \"#FFFFFF\", \"string\": \"Hi\", \"textsize\": 12}]}");
        }
        task.loadCoordinateFile(item);
        // A text layer without a font file still loads, and its string is read into the first text
        // entry.
        assertEquals("Hi", item.getTextArrayList().get(0).getText());

        EffectItem asset = new EffectItem();
        // Because isFromDevice is not set, effect2/ is read from the app's assets. That file has a
        // coordinate block, which gives a mask, a width of 300 and a mask path inside effect2/.
        asset.setParentPath("effect2/");
        task.loadCoordinateFile(asset);
        assertTrue(asset.isHasMask());
        assertEquals(300, asset.getWidth());
        assertEquals("effect2/mask.png", asset.getMaskPath());
    }
}
