/*
 * Custom view for building a collage: it draws a background bitmap centred on the screen width,
 * then the stickers in list order, then a frame stretched to the view. Each touch event goes first
 * to a pinch detector and a long-press detector and then to a switch. The switch picks the topmost
 * sticker under a finger and moves it to the end of stickerArray so it draws last, then drags it
 * or rotates it by the change in angle between two fingers. A pinch scales the selected sticker
 * within 0.5 to 2.0, and a long press opens a dialog that asks whether to delete it.
 */
package com.rentavo.grid.collage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.jallafen.FinalActivity;

import java.util.ArrayList;

public class CollageModifierView extends View {

    public Bitmap background;          //Background photo
    public ArrayList<CustomSticker> stickerArray = new ArrayList<>();
    int screenWidth,screenHeight; //Screen dimension for resolution compatibility
    float scaleValue = 1;              //Scale factor of sticker
    /**
     * When set, this is always the last index, because a touched sticker is moved to the end of
     * the list; ACTION_UP resets it to -1.
     */
    int selectedSticker = -1;          //Index of sticker touched
    /**
     * Updated after each down and move event, so drags are applied as deltas since the previous
     * event.
     */
    float initX,initY;                 //Save x,y coordinate on touch

    public static int image_touched = -1;
    Context ctx;
    Bitmap frame;
    public static boolean edited = false;
    public Drawable themeDrawable;
    boolean erase;
    /**
     * Angle in degrees between the first two pointers at the last down or move; a rotation applies
     * the difference from it.
     */
    float preAngle;

    ScaleGestureDetector mScaleDetector;
    GestureDetector myGestureDetector;
    GestureDetector.SimpleOnGestureListener myGestureListener;
    public CollageModifierView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ctx= context;
        init(context);

        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;

    }

    void init(Context context){

        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureListener());
        // A long press targets the sticker chosen by the preceding ACTION_DOWN, because both
        // detectors see each event before the switch does.
        myGestureListener = new GestureDetector.SimpleOnGestureListener(){
            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
                if (selectedSticker != -1){
                    deleteSticker(selectedSticker,'s');
                }

            }
        };
        myGestureDetector = new GestureDetector(context, myGestureListener);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (background != null ){
            // The x offset centres the bitmap on the screen width: a 1080 px screen and an 800 px
            // wide background give 540 - 400 = 140, and the top stays at 0.
            canvas.drawBitmap(background,(0.5f * screenWidth - (0.5f *  background.getWidth())),0,null);
        }


        // Later entries are drawn over earlier ones, so list order is the stacking order.
        for (int i = 0; i< stickerArray.size(); i++){
            stickerArray.get(i).drawPhoto(canvas);
        }

        // The frame, stretched to the view by setFrame, goes over everything.
        if (frame != null){
            canvas.drawBitmap(frame, 0, 0, null);
        }

    }


    /**
     * Funtion Description:
     * Displays about deleting sticker. On Ok
     * Deletes the selected sticker from the arraylist
     */
    void deleteSticker(final int index, final Character mode){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);

        alertDialogBuilder.setTitle("Erase");

        // setCancelable(false) stops the back key and outside taps from closing the dialog, so it
        // can only end through Yes or No.
        alertDialogBuilder
                .setMessage("Do you want to delete this image ?")
                .setCancelable(false)
                .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        //Only sticker mode removes the image at the given index
                        if (mode == 's'){
                            // Removes the sticker at the index captured when the dialog was
                            // opened.
                            stickerArray.remove(index);
                        }

                        invalidate();

                        dialog.dismiss();
                    }
                })
                .setNegativeButton("No",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * Function Description:
     * Wraps the bitmap in a CustomSticker placed at the
     * horizontal centre of the screen and the vertical centre of the background.
     *
     */
    public void setSticker(Bitmap mySticker){
        // background must already be set, because its height gives the starting y; a 1080 px
        // screen and a 1200 px tall background place the sticker at (540, 600).
        CustomSticker customSticker = new CustomSticker(mySticker,(0.5f * screenWidth), (0.5f * background.getHeight()));
        stickerArray.add(customSticker);
        invalidate();
    }

    public void setFrame(Bitmap myframe){
        // The view must already be laid out, because its current width and height are the target
        // size.
        frame = Bitmap.createScaledBitmap(myframe,getWidth(),getHeight(),true);

        invalidate();
    }

    public Drawable getThemeDrawable(){

        return themeDrawable;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        myGestureDetector.onTouchEvent(event);



        switch (event.getActionMasked()){
            //Determines the sticker touched and brings it to the front; a second finger down
            //starts a rotation from its own angle
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_DOWN:
                // With one pointer, stickers are hit-tested from the end of the list, where the
                // topmost sticker is, down to the bottom.
                if (event.getPointerCount() < 2){

                    for ( int i = stickerArray.size()-1 ; i >= 0; i--){
                        if (stickerArray.get(i).isTouched(event.getX(),event.getY())){
                            // Adding first and then removing the earlier copy at i leaves the
                            // sticker last, so it draws on top at index size - 1.
                            stickerArray.add(stickerArray.get(i));
                            stickerArray.remove(i);
                            selectedSticker = stickerArray.size() - 1;
                            break;
                        }
                    }
                } else {

                    preAngle = rotationAngle(event);
                }
                invalidate();
                initX = event.getX();
                initY = event.getY();
                // Returning true claims the gesture, so the later move and up events are delivered
                // to this view.
                return true;


            case MotionEvent.ACTION_UP:
                // Lifting the last finger clears the selection, so a later pinch or drag changes
                // no sticker until a new touch.
                selectedSticker = -1;
                invalidate();
                break;


            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() < 2){
                   if ( selectedSticker != -1 && selectedSticker < stickerArray.size()){
                        // Shifts the sticker by the offset since the last event: a move from (100,
                        // 200) to (110, 195) shifts it by (10, -5).
                        stickerArray.get(selectedSticker).displacePosition(event.getX() - initX, event.getY() - initY);
                   }
                } else {
                    if (selectedSticker != -1) {
                        // Rotation is incremental: setAngle gets only the change since the last
                        // event, so a move from 30 to 35 degrees passes 5.
                        float newAngle = rotationAngle(event);
                        stickerArray.get(selectedSticker).setAngle(newAngle - preAngle);
                        preAngle = newAngle;
                    }
                    rotationAngle(event);
                }
                invalidate();
                initX = event.getX();
                initY = event.getY();
                break;
        }

        return super.onTouchEvent(event);
    }

    private float rotationAngle(MotionEvent event){
        // atan2 of the vector from pointer 1 to pointer 0 gives its direction from -180 to 180
        // degrees, so dx = 10 and dy = 10 give 45; the event needs at least two pointers.
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float)Math.toDegrees(radians);
    }

    private class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // A pinch scales the selected sticker from its own size.
            if ( selectedSticker != -1){
                // Starting from the sticker's own factor lets each sticker scale on its own; with
                // no sticker selected, the last value carries over.
                scaleValue = stickerArray.get(selectedSticker).getScalefactor();
            }
            // The frame's factor multiplies the current one, so 1.9 x 1.2 = 2.28, which the next
            // line clamps to 2.0.
            scaleValue *= detector.getScaleFactor();

            // Don't let the object get too small or too large.
            scaleValue = Math.max(0.5f, Math.min(scaleValue, 2.0f));

            if ( selectedSticker != -1){
                stickerArray.get(selectedSticker).setScalefactor(scaleValue);
            }

            invalidate();
            return true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {


        if (FinalActivity.savedBmp != null){
            // Width-to-height ratio of the saved bitmap, so the view keeps that shape at full
            // screen width: 1200 x 1600 on a 1080 px screen gives 0.75 and a height of 1440.
            float ratio = (FinalActivity.savedBmp.getWidth()*1.0f)/(FinalActivity.savedBmp.getHeight());

            int newheight = (int)(screenWidth* 1.0f / ratio);

            setMeasuredDimension(screenWidth,newheight);
        }else {
            // Without a saved bitmap, the view uses the normal measurement from its parent's
            // specs.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }


    }
}
