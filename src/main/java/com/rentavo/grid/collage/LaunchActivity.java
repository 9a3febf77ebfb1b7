/*
 * Start screen of the collage app. It shows full-screen without a title and slides in on API 21
 * and up. Taps on its buttons go through one shared listener that opens the matching collage
 * screen. The wide and high buttons open the same linear-collage screen and differ only in the
 * layout resource they first store in its static orientation field.
 */
package com.rentavo.grid.collage;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.transition.Slide;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.rentavo.grid.maker.FreeCollageActivity;

public class LaunchActivity extends Activity {
    public final static int ADD_PHOTO = 3;
    /**
     * Public static handle, assigned the current instance in onCreate, so it points at the most
     * recently created launch screen.
     */
    public static Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView below; Android throws if content
        // has already been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);

            // Slide and setEnterTransition exist only from API 21, so older devices open this
            // screen without the animation.
            if (Build.VERSION.SDK_INT >= 21) {
            Slide slide = new Slide();
            slide.setDuration(500);
            getWindow().setEnterTransition(slide);
        }

        setContentView(R.layout.start_activity);
        LaunchActivity.activity = this;
        Button highhd =  findViewById(R.id.highhd);
        Button gridhd =  findViewById(R.id.gridhd);
        Button freehd =  findViewById(R.id.freehd);
        Button widehd =  findViewById(R.id.widehd);
        Button singlehd = findViewById(R.id.singlehd);
        final View moreApp = findViewById(R.id.moreapp);
        moreApp.setOnClickListener(buttonClick);

        singlehd.setOnClickListener(buttonClick);
        gridhd.setOnClickListener(buttonClick);
        highhd.setOnClickListener(buttonClick);
        widehd.setOnClickListener(buttonClick);
        freehd.setOnClickListener(buttonClick);

    }


    /**
     * Dispatches on the clicked view's id. The more-apps view shares this listener but matches no
     * branch, so tapping it starts nothing here.
     */
    View.OnClickListener buttonClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.gridhd) {
                Intent intent = new Intent(LaunchActivity.this, GridCreateActivity.class);
                startActivity(intent);

            } else if (id == R.id.freehd) {
                Intent intent = new Intent(LaunchActivity.this, FreeCollageActivity.class);
                startActivity(intent);

            } else if (id == R.id.widehd) {
                // Set before startActivity so the value is already in place when the new activity
                // is created.
                LinearCollageActivity.orientation = R.layout.widegrid_layout;
                Intent intent = new Intent(LaunchActivity.this, LinearCollageActivity.class);
                startActivity(intent);
            } else if (id == R.id.highhd) {
                LinearCollageActivity.orientation = R.layout.highgrid_layout;
                Intent intent = new Intent(LaunchActivity.this, LinearCollageActivity.class);
                startActivity(intent);

            } else if (id == R.id.singlehd) {
                Intent intent = new Intent(LaunchActivity.this, SingleCollageActivity.class);
                startActivity(intent);
            }
        }
    };
}
