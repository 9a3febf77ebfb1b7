/*
 * Callback interface whose single method hands a loaded Bitmap to the implementer.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public interface LoadBitmapCallback {
    void onBitmapLoaded(Bitmap b);
}
