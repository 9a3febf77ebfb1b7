/*
 * Sends startActivityIfNeeded through the real activity's startActivityForResult, so the launch is
 * recorded where tests read it with getNextStartedActivity, and always reports the activity as
 * started.
 */
package com.example.pipcamera;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Stands in for the device's activity manager on Activity.startActivityIfNeeded, which the host
 * (Robolectric) answers without starting or recording anything: the activity is started as
 * startActivityForResult starts it (the caller is never the one asked for here). The rest of
 * Robolectric's ShadowActivity is kept. For tests: @Config(shadows = ShadowStartIfNeeded.class).
 */
@Implements(Activity.class)
public class ShadowStartIfNeeded extends ShadowActivity {

    @Implementation
    protected boolean startActivityIfNeeded(Intent intent, int requestCode) {
        realActivity.startActivityForResult(intent, requestCode);
        return true;
    }
}
