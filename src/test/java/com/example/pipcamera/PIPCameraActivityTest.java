/*
 * Drives PIPCameraActivity under Robolectric against an effect pack written to the host's external
 * storage. Each wait idles the main looper in bounded polls of up to 300 passes, about 10 ms
 * apart, so a load that never finishes fails on the asserts instead of hanging. devicePack runs
 * before each activity is built, so the pack is already on disk when the effect list fills. The
 * ShadowStartIfNeeded config makes launches through startActivityIfNeeded show up as started
 * activities. Static state that the activity shares across tests, FinalActivity.savedBmp and
 * ThumbAdapter.currentPosition, is reset before the step that reads it.
 */
package com.example.pipcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.as.pip.photo.AppStart;
import com.jallafen.FinalActivity;
import com.jallafen.ViewPagerActivity;
import com.jallafen.store.StoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;

import jp.co.cyberagent.android.gpuimage.util.Effect;

/** The PIP camera: effect frames from the assets and a downloaded pack, capture, gallery, store. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowStartIfNeeded.class)
public class PIPCameraActivityTest {

    /**
     * Writes a size-by-size square of one ARGB colour as a PNG; Bitmap.compress treats PNG as
     * lossless, so the quality of 100 has no effect on it.
     */
    static void png(File file, int size, int color) throws Exception {
        Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Returns the first activity that the given one starts, or null if none starts within the 300
     * passes; the looper is idled on every pass so that posted work runs. Callers use the result
     * directly, so a timeout shows up as a NullPointerException rather than an assertion message.
     */
    static Intent next(Activity a) throws InterruptedException {
        Intent started = null;
        for (int i = 0; i < 300 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(a).getNextStartedActivity();
            Thread.sleep(10);
        }
        return started;
    }

    /** The host's cameras, and a downloaded pack: its files and the marker the download leaves. */
    static File devicePack() throws Exception {
        AppStart.host();
        // The folder name, mypack, is the effectName the tests expect and the name they pass in
        // the launch intent.
        File pack = new File(Environment.getExternalStorageDirectory(), "PIPPhoto/.pip/mypack");
        pack.mkdirs();
        // The source and mask are 240 pixels square, the width the renderer's effect bitmap is
        // checked against once the pack is applied. The smaller thumbnail also serves later as the
        // photo picked from the gallery.
        png(new File(pack, "thumb.png"), 40, 0xff00ff00);
        png(new File(pack, "source.png"), 240, 0x00000000);
        png(new File(pack, "mask.png"), 240, 0xffffffff);
        try (FileWriter w = new FileWriter(new File(pack, "info.json"))) {
            // The rectangle is 200 - 20 = 180 wide and 210 - 30 = 180 high, which is the
            // effectItem width asserted whenever this pack is the applied one.
            w.write("{\"coordinate\": {\"left\": 20, \"top\": 30, \"right\": 200, \"bottom\": 210}}");
        }
        // The marker is created empty.
        new File(pack, "download.txt").createNewFile();

        return pack;
    }

    @Test
    public void showsEffectsCapturesAndOpensEditorAndStore() throws Exception {
        File pack = devicePack();
        PIPCameraActivity a = Robolectric.buildActivity(PIPCameraActivity.class).setup().get();
        // Polling continues while no effect has been applied yet or fewer than three items are
        // listed.
        for (int i = 0; i < 300 && (a.effectItem == null || a.effectItemArrayList.size() < 3); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // the asset effects, then the pack; the first is applied to the preview
        assertEquals(3, a.thumbAdapter.getItemCount());
        assertEquals("effect1/", a.effectItemArrayList.get(0).getParentPath());
        assertEquals("effect2/", a.effectItemArrayList.get(1).getParentPath());
        assertEquals("mypack", a.effectItemArrayList.get(2).effectName);
        // The renderer and its effect are private fields read by reflection, so these field names
        // must follow any rename in the activity or in the renderer class.
        Object renderer = ReflectionHelpers.getField(a, "mGPUImage");
        Effect effect = ReflectionHelpers.getField(renderer, "mEffect");
        assertEquals(480, effect.mBitmap.getWidth());
        assertEquals(240, a.effectItem.getWidth());

        // a tap on the pack's thumbnail applies it
        RecyclerView strip = a.findViewById(R.id.pip_recycler_view);
        // The strip is measured and laid out by hand so the RecyclerView binds view holders;
        // without a layout pass findViewHolderForAdapterPosition has nothing to return.
        strip.measure(0, 0);
        strip.layout(0, 0, 1000, 100);
        strip.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.thumb_image).performClick();
        // The wait ends only once the applied item is the device pack, not on any change of item.
        for (int i = 0; i < 300 && a.effectItem.isFromDevice == false; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        effect = ReflectionHelpers.getField(renderer, "mEffect");
        // After the tap the effect bitmap has the pack images' 240-pixel width, and the item width
        // is the 180 taken from info.json.
        assertEquals(240, effect.mBitmap.getWidth());
        assertEquals(180, a.effectItem.getWidth());

        // capture: the frame goes to the result screen
        FinalActivity.savedBmp = null;
        a.findViewById(R.id.capture_button).performClick();
        // The result screen is started only after looper work, so this step polls with next.
        Intent result = next(a);
        assertEquals(FinalActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(result.getBooleanExtra("isImage", false));
        assertNotNull(FinalActivity.savedBmp);
        // once the photo is taken the self-timer can be set again
        a.findViewById(R.id.timer).performClick();
        assertEquals("3", ((TextView) a.findViewById(R.id.timertext)).getText().toString());

        // a picture from the gallery opens the PIP editor with it
        a.findViewById(R.id.gallery_pick).performClick();
        // The gallery picker is read without idling, because it is started during the click
        // itself.
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(ViewPagerActivity.class.getName(), pick.getComponent().getClassName());
        File photo = new File(pack, "thumb.png");
        // The reply carries picked paths under data and booleans under idValue, one entry each in
        // this case.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent()
                .putExtra("data", new String[]{photo.getPath()}).putExtra("idValue", new boolean[]{false}));
        Intent editor = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
        // The editor receives the picked file as a file Uri string.
        assertEquals(Uri.fromFile(photo).toString(), editor.getStringExtra("imageUri"));

        // More opens the store at its PIP tab
        a.findViewById(R.id.more_button).performClick();
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
        assertEquals("pip", store.getStringExtra(StoreActivity.CURRENT_TAB));
    }

    @Test
    public void aPackNamedByTheStoreIsAppliedInsteadOfTheFirst() throws Exception {
        devicePack();
        // The static position carries over from earlier tests in the same process. Resetting it to
        // 0 means the later value of 2 can only come from selecting the named pack's index.
        ThumbAdapter.currentPosition = 0;
        Intent intent = new Intent().putExtra("name", "mypack");
        PIPCameraActivity a = Robolectric.buildActivity(PIPCameraActivity.class, intent).setup().get();
        // Here the wait ends when the activity's name field has become null and all three items
        // are listed.
        for (int i = 0; i < 300 && (a.name != null || a.effectItemArrayList.size() < 3); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(a.effectItem.isFromDevice);
        assertEquals(180, a.effectItem.getWidth());
        assertEquals(2, ThumbAdapter.currentPosition);
    }

    @Test
    public void aPackMissingItsMaskIsNotApplied() throws Exception {
        // Deleting the mask after devicePack leaves only the mask missing from an otherwise
        // complete pack.
        new File(devicePack(), "mask.png").delete();
        Intent intent = new Intent().putExtra("name", "mypack");
        PIPCameraActivity a = Robolectric.buildActivity(PIPCameraActivity.class, intent).setup().get();
        for (int i = 0; i < 300 && (a.effectItem == null || a.effectItemArrayList.size() < 3); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The named pack is still the selected item, but no effect reaches the renderer.
        assertTrue(a.effectItem.isFromDevice);
        assertNull(ReflectionHelpers.getField(ReflectionHelpers.getField(a, "mGPUImage"), "mEffect"));
    }
}
