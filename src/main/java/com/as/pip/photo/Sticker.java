/*
 * Holds one bitmap placed on a canvas by its center (sx, sy), a rotation in degrees and a uniform
 * scale, and draws it with optional cancel and rotate buttons at two opposite corners. Drag
 * gestures feed setPreangle, setAngle and setScale, each of which turns a touch point into an
 * angle or a distance measured from the center. Hit tests rotate the touch point back by the
 * current angle around the center, so a plain axis-aligned rectangle check against the scaled
 * bounds matches how onMDraw transforms the canvas.
 */
package com.as.pip.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.Log;

public class Sticker {
    float preangle;
    float angle;
    float sx,sy;
    Bitmap stickerImage;
    /**
     * Unscaled bitmap size, read once in the constructor; getHypon relies on it so the scale stays
     * relative to the original image.
     */
    float stickerHeight;
    float stickerWidth;
    float stickerScaleFactor;
    CameraCustomView customView;
    Bitmap cancel;
    Bitmap rotate;
    /**
     * When false, onMDraw draws the sticker alone, without the cancel and rotate buttons.
     */
    boolean showButtons=true;
    Context context;
public Sticker(Context context, Bitmap b, float x, float y,float stickerScaleFactor){
    this.context=context;
    stickerImage=b;
    sx=x;
    preangle=0;
    angle=0;
    this.stickerScaleFactor=stickerScaleFactor;
    sy=y;
    cancel= BitmapFactory.decodeResource(context.getResources(), R.drawable.cross);
    rotate= BitmapFactory.decodeResource(context.getResources(), R.drawable.zoom);
    stickerHeight=b.getHeight();
    stickerWidth=b.getWidth();
}
public void setPreangle(float preangle){
    this.preangle=preangle;
}
/**
 * Sets the scale as the ratio of the touch-to-center distance to the unscaled half-diagonal, so it
 * is absolute rather than accumulated: a 200x100 bitmap has a half-diagonal of about 111.8, and a
 * touch 223.6 pixels from the center gives a scale of 2.
 */
public void setScale(float newX,float newY){
    double newHypon=getNewHypon(newX,newY);
    double currnetHypon=getHypon();
    stickerScaleFactor=(float) (newHypon/currnetHypon);
}
    protected double getHypon(){
        float a=getStickerHeight()*0.5f;
        float b=getStickerWidth()*0.5f;
        return Math.sqrt(Math.pow((double)a,2)+Math.pow((double)b,2));
    }
    protected double getNewHypon(float newX,float newY){
        float a=newX-getSx();
        float b=newY-getSy();
        return Math.sqrt(Math.pow((double)a,2)+Math.pow((double)b,2));
    }
/**
 * Adds only the change since the last call to angle, so setPreangle must be given the touch's
 * starting angle when a gesture begins, or the first move jumps by the whole difference. A step
 * across atan2's ±180 boundary gives a da near ±360, which leaves the drawn orientation unchanged.
 */
public void setAngle(float x,float y) {
    float newAngle=rotationAngle(sx,sy,x,y);
    float da=newAngle-preangle;
    preangle=newAngle;
    angle+=da;
    Log.d("setangle","angle "+angle+" da "+da);
}
/**
 * Returns atan2(y1-y, x1-x) in degrees, the direction from (x,y) to (x1,y1), within (-180, 180].
 */
public float rotationAngle(float x1, float y1,float x,float y){
    double delta_x = (x1 - x);
    double delta_y = (y1 - y);
    double rotation_angle=Math.atan2(delta_y, delta_x);    // find angle of rotation between two points
    rotation_angle=Math.toDegrees(rotation_angle);
    return (float)rotation_angle;
}
public float getStickerHeight(){
    return stickerHeight;
}
public float getStickerWidth(){
    return stickerWidth;
}
public float getSx(){
    return sx;
}
public float getSy(){
    return sy;
}
/**
 * Only the sticker is scaled; the buttons rotate with it but keep their natural size, placed by
 * the scaled half-extents so the cancel button's top-left and the rotate button's bottom-right
 * meet the scaled corners.
 */
public void onMDraw(Canvas newCanvas){
        // save/restore keeps this rotate and scale from reaching the buttons or any later drawing.
        newCanvas.save();
        newCanvas.rotate(angle,sx,sy);
        Log.d("Listsize"," sticker ondraw "+ angle +" "+showButtons);
        newCanvas.scale(stickerScaleFactor, stickerScaleFactor,sx,sy);
        newCanvas.drawBitmap(stickerImage,sx-stickerImage.getWidth()*0.5f,sy-stickerImage.getHeight()*0.5f,null);
        newCanvas.restore();

    if(showButtons){
    newCanvas.save();
    newCanvas.rotate(angle, sx, sy);
    newCanvas.drawBitmap(cancel, sx - (stickerImage.getWidth() * stickerScaleFactor) * 0.5f, sy - (stickerImage.getHeight() * stickerScaleFactor) * 0.5f, null);
    newCanvas.drawBitmap(rotate, (sx + (stickerImage.getWidth() * stickerScaleFactor) * 0.5f) - rotate.getWidth(), (sy + (stickerImage.getHeight() * stickerScaleFactor) * 0.5f) - rotate.getHeight(), null);
    newCanvas.restore();
}
}
/**
 * Bounds are strict, so a touch exactly on an edge misses. With angle 90 and the center at (0,0),
 * a touch at (0,10) maps to (10,0), the point that Canvas.rotate carried to (0,10).
 */
public boolean isTouch(float nx,float ny){
    double anglec1 = Math.cos(-angle*Math.PI /180.0);
    double angles1 = Math.sin(-angle*Math.PI /180.0);
    float left = sx - (stickerImage.getWidth()*stickerScaleFactor)*0.5f;
    float right = sx + (stickerImage.getWidth()*stickerScaleFactor)*0.5f;
    float top = sy - (stickerImage.getHeight()*stickerScaleFactor)*0.5f;
    float bottom = sy + (stickerImage.getHeight()*stickerScaleFactor)*0.5f;

    // rotate the touch point back into the sticker's unrotated frame
    double newX=sx+(nx-sx)*anglec1-(ny-sy)*angles1;
    double newY=sy+(nx-sx)*angles1+(ny-sy)*anglec1;
    if(left<newX&&newX<right) {
        if (top < newY && newY < bottom) {
            return true;
        }
    }
    return false;
}
    public boolean isCancelTouch(float x, float y) {
        double anglec = Math.cos(-angle*Math.PI /180.0);
        double angles = Math.sin(-angle*Math.PI /180.0);
        float cleft = sx -(stickerImage.getWidth()*stickerScaleFactor)*0.5f ;
        // The cancel hit area uses the button's natural size, as it is drawn, anchored at the
        // sticker's scaled top-left corner.
        float cright = (sx - (stickerImage.getWidth()*stickerScaleFactor)*0.5f) + cancel.getWidth();
        float ctop=sy - (stickerImage.getHeight()*stickerScaleFactor)*0.5f;
        float cbottom=(sy-(stickerImage.getHeight()*stickerScaleFactor)*0.5f)+cancel.getHeight();
        double newX=sx+(x-sx)*anglec-(y-sy)*angles;
        double newY=sy+(x-sx)*angles+(y-sy)*anglec;
        if(cleft<newX&&newX<cright) {
            if (ctop < newY && newY < cbottom) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tests the rotate button's area, its natural size anchored at the sticker's scaled
     * bottom-right corner, using the same inverse rotation as isTouch.
     */
    public boolean isRotateTouch(float x, float y){
        double anglec2 = Math.cos(-angle*Math.PI /180.0);
        double angles2 = Math.sin(-angle*Math.PI /180.0);
        float rleft = (sx + (stickerImage.getWidth()*stickerScaleFactor)*0.5f) - rotate.getWidth() ;
        float rright = (sx + (stickerImage.getWidth()*stickerScaleFactor)*0.5f);
        float rtop=sy + (stickerImage.getHeight()*stickerScaleFactor)*0.5f - rotate.getHeight();
        float rbottom=(sy + (stickerImage.getHeight()*stickerScaleFactor)*0.5f);
        double newX=sx+(x-sx)*anglec2-(y-sy)*angles2;
        double newY=sy+(x-sx)*angles2+(y-sy)*anglec2;

        if(rleft<newX&&newX<rright) {
            if (rtop < newY && newY < rbottom) {
                return true;
            }
        }
        return false;
    }

}
