/*
 * Holds one sticker bitmap with a center, a uniform scale and a rotation angle in degrees, and
 * applies the same transform both to drawing and to hit-testing a touch. The view creates it at
 * the center of its current size. As gestures arrive it calls displacePosition, setScalefactor and
 * setAngle, and it calls drawPhoto on each redraw, with list order deciding the stacking. The
 * width and height fields are only read and written through their own accessors.
 */
package com.rentavo.grid.maker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;

public class CustomSticker {
    private Bitmap photo;
    /**
     * Center in view pixels; parentWidth and parentHeight limit where dragging can move it.
     */
    float cx, cy;
    private float width, height;
    private float scalefactor = 1f, angle;
    private Paint paint = new Paint();
    int parentWidth, parentHeight;

    public CustomSticker(Bitmap photo, int parWidth, int parHeight) {
        this.photo = photo;
        // Integer division truncates an odd size, so a height of 1921 puts cy at 960.
        cx = parWidth / 2;
        cy = parHeight / 2;
        angle = 0;
        paint.setAntiAlias(true);
        parentWidth = parWidth;
        parentHeight = parHeight;
        Log.d("check", "custom sticker is called");
    }

    public void drawPhoto(Canvas canvas) {
        if (photo == null) {
            Log.d("Collage", "photo null");
        }
        else {
            canvas.save();
            // Rotation and scale share the center as pivot, so the bitmap, drawn centered on (cx,
            // cy), turns and grows in place.
            canvas.rotate(angle, cx, cy);
            canvas.scale(scalefactor,scalefactor,cx,cy);
            canvas.drawBitmap(photo, (float)(cx - photo.getWidth() * 0.5), (float)(cy - photo.getHeight() * 0.5), paint);
            canvas.restore();
            Log.d("check", "draw photo is called");
        }
    }

    public boolean isTouched(float px, float py) {
        return isPointInsideRectangle((int)px, (int)py);
    }

    /**
     * Each axis is checked on its own: a move that takes the center past 0 or past the parent size
     * on that axis is reversed, while the other axis keeps its move. For example, with cy 5 and dy
     * -10 the center would reach -5, so cy stays at 5.
     */
    public void displacePosition(float dx, float dy) {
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

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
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
     * Adds a small change to the angle. A step larger than 20 degrees, such as an atan2 wrap from
     * 179 to -179, is ignored.
     */
    public void setAngle(float dAngle) {
        if(!(Math.abs(dAngle) > 20)) {
            angle += dAngle;
        }
    }

    public Paint getPaint() {
        return paint;
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    /**
     * The touch is truncated to int and rotated back by -angle about the center, so a rotated
     * sticker can be tested against its unrotated box of half-size times scale. For example, a
     * 100x100 sticker at scale 2 centered at (300, 300) accepts points from 200 to 400 on both
     * axes.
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

    public void setOnLongClickListener(View.OnLongClickListener longclick) {
    }
}
