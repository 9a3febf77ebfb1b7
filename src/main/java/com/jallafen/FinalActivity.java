/*
 * Before the parent's onCreate runs, the static bitmap is moved into MainActivity.image for
 * ResultScreen to use.
 */
package com.jallafen;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.mibenex.photo.MainActivity;
import com.mibenex.photo.ResultScreen;

/**
 * The result screen every editor opens. The picture comes in the static savedBmp with the extra
 * isImage=true and is handed to ResultScreen, which shows, saves and shares it.
 */
public class FinalActivity extends ResultScreen {

    public static Bitmap savedBmp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Without the extra, MainActivity.image is left as it was.
        if (getIntent().getBooleanExtra("isImage", false)) {
            MainActivity.image = savedBmp;
        }
        super.onCreate(savedInstanceState);
    }
}
