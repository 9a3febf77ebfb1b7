/*
 * Robolectric test that boots the app as on a device. It first configures the host (content
 * server, two cameras, mounted storage) and resolves which activity to launch. It builds that
 * activity with typed Intent extras taken from system properties, then runs the main looper and
 * real time together so background work can finish. Finally it draws the window's decor view into
 * a PNG and prints its path.
 */
package com.as.pip.photo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.as.pip.photo.server.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): opens the manifest's launcher activity, or the one named by
 * -Dactivity=CLASS with -Dextras=key=value,... (true/false give booleans, whole numbers ints), lets the
 * main looper and background tasks settle, and saves a PNG of the window under target/. It first starts
 * the content server stand-in (com.as.pip.photo.server.ContentServer).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class AppStart {

    /** The content server stand-in, and the host device: a back and a front camera, external storage mounted. */
    public static void host() throws Exception {
        // Started before any activity, so it is already up when the app first asks for content.
        ContentServer.start();
        Camera.CameraInfo back = new Camera.CameraInfo(), front = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera orientations in degrees, the usual values for back and front sensors.
        back.orientation = 90;
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void start() throws Exception {
        host();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        String name = System.getProperty("activity", "");
        if (name.isEmpty()) {
            intent.addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
            // With no "activity" property, the first launcher activity in the manifest is used; if
            // there is none, get(0) throws.
            name = found.get(0).activityInfo.name;
        }
        intent.setClassName(RuntimeEnvironment.getApplication(), name);
        // Extras are separated by commas, so a value cannot contain one. Entries without "=" are
        // skipped.
        for (String pair : System.getProperty("extras", "").split(",")) {
            if (!pair.contains("=")) continue;
            // Splits at the first "=", so a value may itself contain "=".
            String key = pair.substring(0, pair.indexOf('=')), value = pair.substring(pair.indexOf('=') + 1);
            // Typing rules: "true"/"false" become booleans, "-12" and "007" become ints (007
            // becomes 7), anything else stays a String. An integer too large for int throws
            // NumberFormatException.
            if (value.equals("true") || value.equals("false")) intent.putExtra(key, Boolean.parseBoolean(value));
            else if (value.matches("-?\\d+")) intent.putExtra(key, Integer.parseInt(value));
            else intent.putExtra(key, value);
        }
        // setup() takes the activity through create, start, resume and visible before the loop
        // below runs.
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
        // Thirty rounds of 100 ms advance the looper clock and real time together, about 3 s each,
        // so both posted messages and background threads get the chance to finish.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(100);
        }
        View root = activity.getWindow().getDecorView();
        // the host window keeps no drawing clock, so view animations are shown finished
        finishAnimations(root);
        // The decor view's size comes from the w411dp-h891dp qualifiers in the Config annotation.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The path is relative to the working directory, and target/ must already exist there.
        File out = new File("target/start-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("STARTED " + name + " -> " + out.getAbsolutePath());
    }

    /**
     * Recurses through the whole tree, clearing each view's animation and each group's layout
     * animation.
     */
    static void finishAnimations(View view) {
        view.clearAnimation();
        if (view instanceof ViewGroup) {
            ((ViewGroup) view).setLayoutAnimation(null);
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                finishAnimations(((ViewGroup) view).getChildAt(i));
        }
    }
}
