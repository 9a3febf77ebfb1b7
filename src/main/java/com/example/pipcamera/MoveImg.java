/*
 * Holds one photo placed inside an ImageItem frame, with a centre (cx, cy), a rotation angle in
 * degrees and a scale factor. drawPhoto draws the bitmap rotated and scaled about that centre.
 * displacePosition pans it while keeping the scaled photo's edges from moving inside the frame,
 * and isPointInsideRectangle hit-tests touches against the rotated, scaled bounds. pointX and
 * pointY change only in drawPhoto, so isXMoveable and isYMoveable reflect the most recent draw.
 */
package com.example.pipcamera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

public class MoveImg {

    float pointX;
    float pointY;
    ImageItem imageItem;
    private float angle;
    private float scalefactor=1.0f;
    private Bitmap photo;

    private Paint paint=new Paint();
    float cx;
    float cy;

    public MoveImg(Bitmap img,ImageItem imageItem) {
        this.photo=img;
        this.imageItem=imageItem;
        // The photo starts centred on its frame.
        cx = imageItem.left+imageItem.getWidth()/2;
        cy = imageItem.top+imageItem.getHeight()/2;

        paint.setAntiAlias(true);

    }


     void drawPhoto(Canvas canvas){
        if(photo!=null) {

            canvas.save();
            canvas.rotate(angle, cx, cy);
            canvas.scale(scalefactor, scalefactor, cx, cy);
            // This is the unscaled top-left corner; the canvas transform applies rotation and
            // scale around the centre.
            pointX = (float) (cx - (photo.getWidth()*0.5));
            pointY = (float) (cy - (photo.getHeight()*0.5));
            canvas.drawBitmap(photo,pointX,pointY,paint);
            canvas.restore();

        }
    }

    public boolean isTouched(float touchedX,float touchedY) {

        return isPointInsideRectangle((int) touchedX, (int) touchedY);

    }

    void displacePosition(float dx,float dy){
        cx += dx;
        cy += dy;

        // If the scaled left edge would lie inside the frame, the centre is pulled back so that
        // edge meets the frame's left side. With width 200, scale 1, left 50 and cx 160, the edge
        // 60 exceeds 50, so cx becomes 150.
        if((cx-(photo.getWidth()*0.5*scalefactor))>imageItem.left){
            cx= (float) (imageItem.left+(photo.getWidth()*0.5*scalefactor));
        }

        // This sets cx to right minus half the scaled width. When the scaled photo is narrower
        // than the frame, both checks fire and this later one decides.
        if((cx+(photo.getWidth()*0.5*scalefactor)<imageItem.right)){
            cx=(float) (cx+(imageItem.right-cx-(photo.getWidth()*0.5*scalefactor)));
        }

        if((cy-(photo.getHeight()*0.5*scalefactor)>imageItem.top)){
            cy= (float) (imageItem.top+(photo.getHeight()*0.5*scalefactor));
        }

        if((cy+(photo.getHeight()*0.5*scalefactor)<imageItem.bottom)){
            cy=(float) (cy+(imageItem.bottom-cy-(photo.getHeight()*0.5*scalefactor)));
        }
        Log.d("check","cx: "+cx+" cy: "+cy);
    }

    public boolean isXMoveable(){

        if(scalefactor<1.0f){
            return pointX<=imageItem.left-(photo.getWidth()*(1.0f-scalefactor)) && pointX+photo.getWidth()>=imageItem.right;
        }

        // The scaled edges lie half the scaled width either side of the centre, pointX + width / 2.
        return pointX+(photo.getWidth()*(1.0f-scalefactor)*0.5f)<=imageItem.left && pointX+(photo.getWidth()*(1.0f+scalefactor)*0.5f)>=imageItem.right;
    }

    public boolean isYMoveable(){
     // Unlike the horizontal check, this one uses the unscaled height.
     return pointY<=imageItem.top && pointY+photo.getHeight()>=imageItem.bottom;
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

    public void setAngle(float dAngle) {

        // The delta is added to the current angle. A single step above 20 degrees in magnitude is
        // dropped and leaves the angle unchanged.
        if(!(Math.abs(dAngle)>20)) {
            this.angle += dAngle;
        }

    }

    public Paint getPaint() {
        return paint;
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    //To detect touch in a rotated layer
    public boolean isPointInsideRectangle(float touchedx, float touchedy){

        // 1. set a const value of the angle.

        double a = -angle*Math.PI/180.0;

        //2. rotate the point around rect center

        double nx = (touchedx-cx)*Math.cos(a)-(touchedy-cy)*Math.sin(a)+cx;
        // Rotating by -angle undoes the drawn rotation. For angle 90 and a touch 10 px right of
        // the centre, a is -π/2, which gives nx = cx and ny = cy - 10.
        double ny = (touchedx-cx)*Math.sin(a) + (touchedy-cy)*Math.cos(a)+cy;

        //3. test point in axis aligned rectangle

        //getting rectangle bounds at the given angle=0
        double leftRect = cx - photo.getWidth()*scalefactor/2.0f;
        double rightRect = cx + photo.getWidth()*scalefactor/2.0f;
        double topRect = cy - photo.getHeight()*scalefactor/2.0f;
        double bottomRect = cy + photo.getHeight()*scalefactor/2.0f;

        // Edges count as inside.
        return leftRect<=nx && nx<= rightRect && topRect<=ny && ny<=bottomRect;



    }
}
