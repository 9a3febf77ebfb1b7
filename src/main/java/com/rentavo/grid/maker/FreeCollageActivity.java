/*
 * Free collage editor. onCreate opens a multi-photo picker straight away, and one click listener
 * serves all four buttons. onActivityResult sends each result by request code: themes set the
 * editor's background, stickers go through setSticker, photos through addImage. Each picked image
 * is sampled to about a third of the screen width.
 */
package com.rentavo.grid.maker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.jallafen.ViewPagerActivity;
import com.rentavo.grid.collage.R;

import java.io.File;

/**
 * Free collage: the picked photos and stickers lie on the editor, where each can be dragged,
 * turned and scaled, over a background theme from ThemeGalleryActivity.
 */
public class FreeCollageActivity extends Activity {

    /**
     * Request codes that let onActivityResult tell the three pickers apart.
     */
    static final int PICK_PHOTOS = 1, PICK_THEME = 2, PICK_STICKER = 3;
    CollageEditorView editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.free_collage);
        editor = (CollageEditorView) findViewById(R.id.editor);
        findViewById(R.id.add_photos).setOnClickListener(clickListener);
        findViewById(R.id.background).setOnClickListener(clickListener);
        findViewById(R.id.sticker).setOnClickListener(clickListener);
        findViewById(R.id.done).setOnClickListener(clickListener);
        // The editor opens the photo picker as soon as it is created.
        pick("uptoCount", 6, PICK_PHOTOS);
    }

    /**
     * mode is the extra's key: "uptoCount" for the photo pick, "no_of_images" for the one-image
     * sticker pick.
     */
    void pick(String mode, int count, int requestCode) {
        Intent intent = new Intent(this, ViewPagerActivity.class);
        intent.putExtra(mode, count);
        startActivityForResult(intent, requestCode);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.add_photos) {
                pick("uptoCount", 6, PICK_PHOTOS);
            } else if (id == R.id.background) {
                startActivityForResult(new Intent(FreeCollageActivity.this, ThemeGalleryActivity.class), PICK_THEME);
            } else if (id == R.id.sticker) {
                pick("no_of_images", 1, PICK_STICKER);
            } else if (id == R.id.done) {
                // no outline in the picture
                CollageEditorView.image_touched = -1;
                // image_touched is reset before drawing, so the captured picture does not depend
                // on what was touched last.
                CollageResultActivity.show(FreeCollageActivity.this, editor);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK)
            return;
        if (requestCode == PICK_THEME) {
            // The theme comes from ThemeGalleryActivity's static field, not from the Intent.
            editor.setThemeDrawable(ThemeGalleryActivity.BACKGROUND_THEME);
            editor.setBackground(editor.getThemeDrawable());
        } else if (data != null && data.getStringArrayExtra("data") != null) {
            String[] paths = data.getStringArrayExtra("data");
            // Parallel to paths: true means the entry is a URI string, false a file path.
            boolean[] idValue = data.getBooleanArrayExtra("idValue");
            for (int i = 0; i < paths.length; i++) {
                Uri uri = idValue[i] ? Uri.parse(paths[i]) : Uri.fromFile(new File(paths[i]));
                // about a third of the screen wide
                int size = getResources().getDisplayMetrics().widthPixels / 3;
                Bitmap photo = LoadImage.decodeSampledBitmapFromResource(this, uri, size, size);
                // All images in one result take the same route: a sticker result sets each image
                // as a sticker.
                if (requestCode == PICK_STICKER)
                    editor.setSticker(photo);
                else
                    editor.addImage(photo);
            }
            // One redraw after all images are added.
            editor.invalidate();
        }
    }
}
