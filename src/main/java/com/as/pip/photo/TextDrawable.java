/*
 * Callbacks an overlay item implements to draw onto a canvas and handle body, cancel and rotate
 * touches.
 */
package com.as.pip.photo;

import android.graphics.Canvas;

public interface TextDrawable  {
    void onMDraw(Canvas canvas,CameraCustomView customView);
    void isCancelTouch(float x,float y,CameraCustomView customView);
    void isTouch(float x,float y,CameraCustomView customView);
    void isRotateTouch(float x,float y);
}
