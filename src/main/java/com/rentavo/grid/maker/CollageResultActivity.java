/*
 * Final step of every collage. show draws the collage view into the static resultImage and starts
 * this activity. onCreate passes the picture through FinalActivity's static field, opens
 * FinalActivity and finishes at once.
 */
package com.rentavo.grid.maker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;

import com.jallafen.FinalActivity;

/**
 * Where every collage ends: the finished picture is kept in resultImage and handed on to the
 * result screen, as the home screen's COLLAGE result does.
 */
public class CollageResultActivity extends Activity {

    /**
     * Static, so it survives from show to onCreate without going through the Intent; it holds only
     * the latest collage.
     */
    public static Bitmap resultImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FinalActivity.savedBmp = resultImage;
        Intent intent = new Intent(this, FinalActivity.class);
        intent.putExtra("isImage", true);
        startActivity(intent);
        // Finishing here means Back from the result screen skips this empty step.
        finish();
    }

    /**
     * Draws the collage view as it stands into resultImage and opens this screen.
     */
    public static void show(Activity activity, View collage) {
        // The view must already be laid out: a width or height of 0 makes createBitmap throw.
        resultImage = Bitmap.createBitmap(collage.getWidth(), collage.getHeight(), Bitmap.Config.ARGB_8888);
        collage.draw(new Canvas(resultImage));
        activity.startActivity(new Intent(activity, CollageResultActivity.class));
    }
}
