/*
 * Runs LoadThumbAsync on a solid-colour 20x20 photo with a RAM-and-disk cache and collects every
 * thumbnail the callback delivers into a list that ThumbAdapter can show afterwards. The fields
 * are state shared with the callback: onThumbLoaded appends in position order, onFinished records
 * how many thumbnails had arrived, setFilter records the chosen position, and addFilterInformation
 * records each pack as name:type. The tests check the order of presets, lookups, packs and tools,
 * and that a plain file at the .filter path yields no packs.
 */
package com.jallafen.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.widget.FrameLayout;

import com.jallafen.R;
import com.vincentbrison.openlibraries.android.dualcache.Builder;
import com.vincentbrison.openlibraries.android.dualcache.JsonSerializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The filter strip: LoadThumbAsync renders a thumbnail per position and ThumbAdapter shows them. */
@RunWith(RobolectricTestRunner.class)
public class LoadThumbAsyncTest {

    final ArrayList<ThumbClass> thumbs = new ArrayList<>();
    final List<String> packs = new ArrayList<>();
    /**
     * Stays -1 until a thumbnail click reaches setFilter.
     */
    int chosen = -1;
    /**
     * One entry per onFinished call; a single entry equal to the total shows it came once, after
     * the last thumbnail.
     */
    final List<Integer> finishedAt = new ArrayList<>();

    final ThumbCallback callback = new ThumbCallback() {
        @Override
        public void onThumbLoaded(Bitmap thumb, int position, String name) {
            // Each position must equal the count received so far, so thumbnails must arrive as 0,
            // 1, 2 and so on, with no gaps or repeats.
            assertEquals(thumbs.size(), position);
            ThumbClass item = new ThumbClass();
            item.setThumb(thumb);
            item.setName(name);
            thumbs.add(item);
        }

        @Override
        public void onFinished(int size) {
            finishedAt.add(thumbs.size());
        }

        @Override
        public void clearThumbList() {
        }

        @Override
        public void setFilter(int position) {
            chosen = position;
        }

        @Override
        public void addFilterInformation(String name, String type) {
            packs.add(name + ":" + type);
        }
    };

    /**
     * Starts the task and polls up to 400 times, idling the main looper so posted callbacks run
     * and then sleeping 25 ms, about ten seconds in all, stopping once count thumbnails are in.
     */
    void load(Context context, int count) throws Exception {
        Bitmap photo = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xff336699);
        // The cache is named "thumbs", keeps bitmaps by reference in RAM and stores them on disk
        // through a JSON serializer of byte arrays, each store capped at 1 << 20.
        new LoadThumbAsync(context, callback, photo, new Builder<Bitmap, byte[]>("thumbs", 1)
                .useReferenceInRam(1 << 20, null)
                .useSerializerInDisk(1 << 20, true, new JsonSerializer<>(byte[].class), context).build()).execute();
        // If fewer thumbnails come, the loop gives up after its last round and the size assertions
        // fail rather than hang.
        for (int i = 0; i < 400 && thumbs.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    @Test
    public void aFilterPathThatIsAFileGivesPresetsLookupsAndToolsOnly() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A file, not a folder, where the packs would be, so no pack can be listed from it.
        File path = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_folder) + "/.filter");
        path.getParentFile().mkdirs();
        path.createNewFile();
        // 41 thumbnails: the 32 presets and lookups at 0 to 31, then nine tools starting with
        // CONTRAST at 32.
        load(context, 41);
        assertEquals(41, thumbs.size());
        assertEquals("CONTRAST", thumbs.get(32).name);
        // onFinished came once, with all 41 already delivered.
        assertEquals("[41]", finishedAt.toString());
    }

    @Test
    public void deliversPresetsLookupsPacksAndToolsInOrderAndTheAdapterShowsThem() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A pack folder named soft holding a lookup image and an info.json that gives its display
        // name and its type.
        File pack = new File(Environment.getExternalStorageDirectory(),
                context.getString(R.string.app_folder) + "/.filter/soft");
        pack.mkdirs();
        Bitmap table = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(pack, "source.jpg"))) {
            table.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        try (FileOutputStream out = new FileOutputStream(new File(pack, "info.json"))) {
            // name becomes the thumbnail label; filter_type is a FilterType name in lower case.
            out.write("{\"name\": \"Soft\", \"filter_type\": \"lookup_amatorka\"}".getBytes("UTF-8"));
        }
        // 42 is the 41 of the bare case plus this one pack.
        load(context, 42);

        assertEquals(42, thumbs.size());
        assertEquals("[42]", finishedAt.toString());
        assertEquals("Normal", thumbs.get(0).name);
        assertEquals("Beautify", thumbs.get(1).name);
        assertEquals("Brannan", thumbs.get(11).name);
        assertEquals("LordKelvin", thumbs.get(18).name);
        // Presets and lookups fill 0 to 31, the pack comes straight after at 32, and the tools
        // follow from 33 to 41.
        assertEquals("Filter 13", thumbs.get(31).name);
        assertEquals("Soft", thumbs.get(32).name);
        // The callback gets the folder name, not the display name, paired with the type from
        // info.json.
        assertEquals("[soft:lookup_amatorka]", packs.toString());
        // The static size is expected to equal the number of packs found, one here.
        assertEquals(1, LoadThumbAsync.size);
        assertEquals("CONTRAST", thumbs.get(33).name);
        assertEquals("GAUSSIAN_BLUR", thumbs.get(41).name);
        // Every thumbnail keeps the photo's 20 px width.
        for (ThumbClass thumb : thumbs) {
            assertEquals(20, thumb.thumb.getWidth());
        }

        // Shares the list and the callback, so a thumbnail click comes back through setFilter.
        ThumbAdapter adapter = new ThumbAdapter(context, thumbs, null, callback);
        assertEquals(42, adapter.getItemCount());
        // A bare FrameLayout serves as parent, with view type 0.
        ThumbAdapter.MyViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        adapter.onBindViewHolder(holder, 32);
        assertEquals("Soft", holder.filtername.getText().toString());
        assertNotNull(holder.filterThumb.getDrawable());
        // The click reaches the callback with the bound position and also sets the adapter's
        // static selectedPosition.
        holder.filterThumb.performClick();
        assertEquals(32, chosen);
        assertEquals(32, ThumbAdapter.selectedPosition);
    }
}
