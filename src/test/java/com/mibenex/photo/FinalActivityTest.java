/*
 * Checks the result screen that shows a picture handed over through the static
 * FinalActivity.savedBmp. The open helper fills that field, marks external storage mounted and
 * starts the screen with isImage set. Each test then clicks save, share, the share dialog's
 * choices or Back. It reads the results back from files in the app's external folder, from
 * activities started through the Robolectric activity shadow, and from the latest toast. The
 * storage state and savedBmp are static, so each test sets them before the screen starts.
 */
package com.mibenex.photo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import com.jallafen.FinalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FinalActivityTest {

    /**
     * A blue picture whose top-left pixel is red, so a read-back shows both the size and that
     * pixel data survived the save.
     */
    private static Bitmap picture(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        b.setPixel(0, 0, Color.RED);
        return b;
    }

    private static ResultScreen open(Bitmap b) {
        // Set before the screen starts so it finds storage usable; the storage test removes it
        // only once the screen is open.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FinalActivity.savedBmp = b;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FinalActivity.class).putExtra("isImage", true);
        return Robolectric.buildActivity(FinalActivity.class, intent).setup().get();
    }

    /**
     * The app name string under the external storage root, where both the saved file and image.png
     * are written.
     */
    private static File appFolder() {
        return new File(Environment.getExternalStorageDirectory(), RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }

    @Test
    public void showsSavesAndSharesTheHandedOverPicture() {
        // One landscape and one portrait size, so a swapped width and height would fail one of
        // them.
        int[][] sizes = {{120, 80}, {64, 96}};
        for (int[] size : sizes) {
            Bitmap b = picture(size[0], size[1]);
            ResultScreen activity = open(b);
            ImageView shown = activity.findViewById(R.id.imageView1);
            // assertSame: the view draws the very bitmap that was handed over.
            assertSame(b, ((BitmapDrawable) shown.getDrawable()).getBitmap());

            activity.findViewById(R.id.save).performClick();
            File saved = new File(appFolder(), activity.file_name);
            Bitmap back = BitmapFactory.decodeFile(saved.getPath());
            assertEquals(size[0], back.getWidth());
            assertEquals(size[1], back.getHeight());
            assertEquals(Color.RED, back.getPixel(0, 0));

            activity.findViewById(R.id.share).performClick();
            // Sharing first writes image.png into the same folder, and its width shows it holds
            // this picture.
            assertEquals(size[0], BitmapFactory.decodeFile(new File(appFolder(), "image.png").getPath()).getWidth());
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The bottom choice leads to a system chooser whose wrapped send intent streams the
            // file the save click wrote.
            dialog.findViewById(R.id.bottom).performClick();
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Uri.fromFile(saved), send.getParcelableExtra(Intent.EXTRA_STREAM));

            // Back finishes the screen and lets go of the picture: MainActivity.image is cleared
            // and the handed-over bitmap recycled.
            activity.onBackPressed();
            assertTrue(activity.isFinishing());
            assertNull(MainActivity.image);
            assertTrue(b.isRecycled());
            // The view no longer draws the recycled bitmap.
            assertNull(shown.getDrawable());
        }
    }

    @Test
    public void namedAppSharesOnlyWhenInstalled() {
        ResultScreen activity = open(picture(30, 20));
        activity.findViewById(R.id.share).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No app for fb_relative is installed in the shadow package manager, so the screen only
        // toasts and starts nothing.
        dialog.findViewById(R.id.fb_relative).performClick();
        assertEquals("This App is not Available", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Once a package named com.whatsapp is installed, the wtsp_relative choice goes ahead: its
        // send intent, wrapped like the generic one, is bound to that package and streams
        // image.png.
        shadowOf(activity.getPackageManager()).installPackage(whatsapp);
        dialog.findViewById(R.id.wtsp_relative).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals(Uri.fromFile(new File(appFolder(), "image.png")), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void withoutStorageNothingIsWrittenOrShared() {
        ResultScreen activity = open(picture(30, 20));
        // Storage goes away after the screen has opened, so save and share must check it again
        // when they run.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        activity.findViewById(R.id.save).performClick();
        assertEquals("Please insert SD Card", ShadowToast.getTextOfLatestToast());
        // share() is called directly; its write fails, it toasts a message starting with "Could
        // not save" and starts nothing.
        activity.share();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Could not save"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(!new File(appFolder(), activity.file_name).exists());
    }

    @Test
    public void withoutAPictureTheScreenCloses() {
        // After a video (no isImage) nothing is handed over, even if an old picture is left.
        FinalActivity.savedBmp = picture(10, 10);
        Activity video = Robolectric.buildActivity(FinalActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FinalActivity.class)).setup().get();
        assertTrue(video.isFinishing());
        // With isImage set but no bitmap, the screen closes as well.
        FinalActivity.savedBmp = null;
        assertTrue(open(null).isFinishing());
        // Runs what the finishing screens posted to the main looper before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
