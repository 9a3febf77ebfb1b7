/*
 * Sends each store broadcast action to the application and checks that the matching screen starts
 * with the pack's name, filter type and title extras carried over and with the new-task and
 * reorder-to-front flags set. Each case is sent, delivered and checked before the next one goes
 * out, so every started intent belongs to the broadcast just sent.
 */
package com.as.pip.photo;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.as.pip.photo.magazine.MagazineActivity;
import com.example.pipcamera.PIPCameraActivity;
import com.rentavo.grid.collage.GridCreateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoreBroadcastReceiverTest {

    @Test
    public void eachStoreActionOpensItsScreenWithThePacksExtras() {
        // Each row pairs a broadcast action with the activity it must open. The sticker and filter
        // actions both lead to CameraActivity.
        Object[][] cases = {{"com.jallafen.store.pipaction", PIPCameraActivity.class},
                {"com.jallafen.store.magazine", MagazineActivity.class},
                {"com.jallafen.store.sticker", CameraActivity.class},
                {"com.jallafen.store.filter", CameraActivity.class},
                {"com.jallafen.store.photo_collage", GridCreateActivity.class}};
        Application application = RuntimeEnvironment.getApplication();
        for (Object[] each : cases) {
            // The three extras are sent with every action, whichever screen it opens, so each row
            // also checks that they reach the started intent unchanged.
            application.sendBroadcast(new Intent((String) each[0]).putExtra("name", "pack1")
                    .putExtra("filterType", "VIGNETTE").putExtra("title", "Pack one"));
            // The broadcast is delivered through the main looper. Without this idle the receiver
            // has not yet run, so no activity has been started and the next line would get null.
            shadowOf(Looper.getMainLooper()).idle();
            Intent opened = shadowOf(application).getNextStartedActivity();
            assertEquals(((Class) each[1]).getName(), opened.getComponent().getClassName());
            assertEquals("pack1", opened.getStringExtra("name"));
            assertEquals("VIGNETTE", opened.getStringExtra("filterType"));
            assertEquals("Pack one", opened.getStringExtra("title"));
            int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT;
            // Masking the actual flags with the expected pair requires both flags to be set and
            // still lets the receiver add other flags.
            assertEquals(flags, opened.getFlags() & flags);
        }
    }
}
