/*
 * Lets the user pick photos and places them into the masks of a collage view. On creation it
 * records the screen size and starts a picker activity, passing it the mask count. It then waits
 * for that picker's result in onActivityResult. Each returned entry becomes a URI, is decoded by
 * getPhoto within screen-sized bounds, and is handed in order to the matching mask. Three buttons
 * change the collage's aspect ratio and make the view measure itself again.
 */
package com.as.pip.photo.collage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.as.pip.photo.R;
import com.jallafen.ViewPagerActivity;
import com.rentavo.grid.collage.CollageView;
import com.rentavo.grid.collage.Mask;
import com.rentavo.grid.maker.LoadImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class CollageActivity extends AppCompatActivity {

    CollageView collageView;
    int screenWidth;
    int screenHeight;
    /**
     * Request code that ties the picker's result back to the case in onActivityResult.
     */
    final int LOAD_IMAGE_JALLAFEN=6;
    /**
     * Last aspect ratio chosen with a button, for example 2f/3 ≈ 0.667 for the first button.
     */
    float ratio =1f;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collage);
        collageView =(CollageView)findViewById(R.id.shape_view);
       // Screen pixel size, passed to LoadImage as the target bounds when each picked photo is
       // decoded.
       screenWidth= getResources().getDisplayMetrics().widthPixels;
        screenHeight =getResources().getDisplayMetrics().heightPixels;
        Intent i = new Intent(this, ViewPagerActivity.class);
        // The mask count goes out under "no_of_images", so it is read after the layout has built
        // the collage view.
        i.putExtra("no_of_images", collageView.maskArrayList.size());
        startActivityForResult(i, LOAD_IMAGE_JALLAFEN);
        findViewById(R.id.b_1).setOnClickListener(clickListener);
        findViewById(R.id.b_2).setOnClickListener(clickListener);
        findViewById(R.id.b_3).setOnClickListener(clickListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK){
            switch (requestCode){

                case LOAD_IMAGE_JALLAFEN:
                    if (data != null) {
                        // "data" and "idValue" are read as parallel arrays: flag i describes
                        // string i.
                        String[] resultData = data.getStringArrayExtra("data");
                        boolean[]id = data.getBooleanArrayExtra("idValue");

                        for (int i=0;i<resultData.length;i++)
                        {
                            Uri targetUri=null;
                            if( id[i])
                               targetUri = Uri.parse(resultData[i]);
                            else
                                 targetUri = Uri.fromFile(new File(resultData[i]));
                            // The i-th photo goes into the i-th mask.
                            if(i<collageView.getMaskArrayList().size())
                                collageView.getMaskArrayList().get(i).setPhoto(getPhoto(targetUri));
                            // Runs on every pass, so the collage redraws as each photo arrives;
                            // photos beyond the mask count are decoded but not placed.
                            collageView.invalidate();

                            System.gc();
                        }


                    }
                    break;

            }
        }
    }
    /**
     * Opens the URI once only to read the image header (size and width/height ratio, logged).
     * LoadImage decodes the returned bitmap within the screen bounds, and the stream is closed
     * before returning.
     */
    Bitmap getPhoto(Uri selectedImage) {

        InputStream imageStream = null;
        try {
            imageStream = getContentResolver().openInputStream(
                    selectedImage);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(imageStream, null, options);
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;
        // For a 4000 × 3000 photo this gives 4000 / 3000 ≈ 1.333.
        float imageRatio = (float) imageWidth/(imageHeight*1.0f);
        Log.d("test", "File image without load " + imageWidth + " / " + imageHeight +"="+imageRatio);
        Bitmap bitmap = LoadImage.decodeSampledBitmapFromResource(this, selectedImage, screenWidth, screenHeight);
        if (imageStream != null) {
            try {
                imageStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }
    /**
     * Each button stores the ratio and passes the same value to the collage. requestLayout makes
     * the view measure itself again with that ratio, for example 16f/9 ≈ 1.778 for the third
     * button.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.b_1:
                    ratio=2f/3;
                    collageView.setAspectRatio(2f/3);
                    collageView.requestLayout();
                    break;
                case R.id.b_2:
                    ratio=3f/4;
                    collageView.setAspectRatio(3f/4);
                   collageView.requestLayout();
                    break;
                case R.id.b_3:
                    ratio=16f/9;
                    collageView.setAspectRatio(16f/9);
                    collageView.requestLayout();

                    break;
                default:
                    break;
            }
        }
    };
}
