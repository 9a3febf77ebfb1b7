/*
 * Writes a 400 by 300 PNG to the app's cache folder and decodes it by its file Uri through
 * LoadImage.decodeSampledBitmapFromResource. Asking for 100 by 100 must give 200 by 150, a sample
 * size of 2 and not 4, even though 4 would still not go below 100 in width. Asking for the full
 * size gives the image unsampled, and a file that does not exist gives null rather than an
 * exception.
 */
package com.rentavo.grid.maker;

import android.graphics.Bitmap;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class LoadImageTest {

    @Test
    public void decodesSampledDownByPowersOfTwoAndGivesNullForUnreadable() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri uri = Uri.fromFile(file);
        Bitmap half = LoadImage.decodeSampledBitmapFromResource(RuntimeEnvironment.getApplication(), uri, 100, 100);
        assertEquals(200, half.getWidth());
        assertEquals(150, half.getHeight());
        Bitmap full = LoadImage.decodeSampledBitmapFromResource(RuntimeEnvironment.getApplication(), uri, 400, 300);
        assertEquals(400, full.getWidth());
        // A Uri to a file that was never written must give null.
        assertNull(LoadImage.decodeSampledBitmapFromResource(RuntimeEnvironment.getApplication(),
                Uri.fromFile(new File(file.getParent(), "missing.png")), 100, 100));
    }
}
