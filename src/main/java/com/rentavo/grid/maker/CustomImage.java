/*
 * Holds one collage photo as a bitmap plus a center, a uniform scale and a rotation angle in
 * degrees, and uses them the same way to draw the bitmap and to test whether a touch lands on it.
 * The view creates it centered in its own size. As gestures arrive it calls displacePosition,
 * setScalefactor and setAngle, and it calls drawPhoto on each redraw.
 */
package com.rentavo.grid.maker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

public class CustomImage {

    private Bitmap photo;
    /**
     * Center in view pixels; parentWidth and parentHeight bound where displacePosition lets it go.
     */
    float cx, cy;
    private float scalefactor = 1f, angle;
    private Paint paint = new Paint();
    int parentWidth, parentHeight;

    public CustomImage(Bitmap photo, int parWidth, int parHeight) {
        this.photo = photo;
        // The integer division happens before the float assignment, so a width of 1081 gives 540,
        // not 540.5.
        cx = parWidth / 2;
        cy = parHeight / 2;
        paint.setAntiAlias(true);
        parentWidth = parWidth;
        parentHeight = parHeight;
    }

    void drawPhoto(Canvas canvas) {
        if (photo == null) {
            Log.d("Collage", "photo null");
        }
        else {
            canvas.save();
            // Rotation and scale both pivot on (cx, cy), and the bitmap is drawn centered there,
            // so it turns and grows about its own center.
            canvas.rotate(angle, cx, cy);
            canvas.scale(scalefactor,scalefactor,cx,cy);
            canvas.drawBitmap(photo, (float)(cx - photo.getWidth() * 0.5), (float)(cy - photo.getHeight() * 0.5), paint);
            canvas.restore();
        }
    }

    boolean isTouched(float px, float py) {
        return isPointInsideRectangle((int)px, (int)py);
    }

    /**
     * Moves the center, then undoes the move on any axis whose center has left 0 to parentWidth or
     * 0 to parentHeight. For example, with a width of 1080, cx 1070 and dx 20 give 1090, so cx
     * goes back to 1070 and the center stops short of the edge.
     */
    void displacePosition(float dx, float dy) {
        cx += dx;
        cy += dy;

        Log.d("Csollage", "displace dx " + cx + " dy " + cy);

        if (cx < 0) {
            cx -= dx;
        }

        if (cy < 0) {
            cy -= dy;
        }

        if (cx > parentWidth) {
            cx -= dx;
        }

        if (cy > parentHeight) {
            cy -= dy;
        }

    }

    public Bitmap getPhoto() {
        return photo;
    }

    public void setPhoto(Bitmap photo) {
        this.photo = photo;
    }

    public float getCx() {
        return cx;
    }

    public void setCx(float cx) {
        this.cx = cx;
    }

    public float getCy() {
        return cy;
    }

    public void setCy(float cy) {
        this.cy = cy;
    }

    public float getScalefactor() {
        return scalefactor;
    }

    public void setScalefactor(float scalefactor) {
        this.scalefactor = scalefactor;
    }

    public float getAngle() {
        return angle;
    }

    /**
     * Takes a change rather than an absolute angle, and ignores any step larger than 20 degrees in
     * either direction.
     */
    public void setAngle(float dAngle) {
        if(!(Math.abs(dAngle) > 20))
            angle += dAngle;
    }

    public Paint getPaint() {
        return paint;
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    /**
     * The touch is truncated to int pixels, rotated back by -angle about the center, and then
     * checked against the scaled, unrotated box. For example, a 200x100 bitmap at scale 1.5
     * centered at (500, 400) covers x from 350 to 650 and y from 325 to 475.
     */
    boolean isPointInsideRectangle(int x, int y) {

        // We first unrotate the point x, y around our center. Note that this works on the standard mathematical unit circle.
        double unrotatedX = Math.cos(-angle * Math.PI / 180) * (x - cx) - Math.sin(-angle * Math.PI / 180) * (y - cy) + cx;
        double unrotatedY = Math.sin(-angle * Math.PI / 180) * (x - cx) + Math.cos(-angle * Math.PI / 180) * (y - cy) + cy;

        // Now we perform a regular AABB intersection check.
        double left = cx - (photo.getWidth() * scalefactor / 2);
        double right = cx + (photo.getWidth() * scalefactor / 2);
        double top = cy - (photo.getHeight() * scalefactor / 2);
        double bottom = cy + (photo.getHeight() * scalefactor / 2);

        return left <= unrotatedX && unrotatedX <= right && top <= unrotatedY && unrotatedY <= bottom;
    }
}
