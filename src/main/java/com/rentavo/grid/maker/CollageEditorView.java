/*
 * Lays out a collage of photos and stickers, drawn in list order so that later items sit on top,
 * with an optional frame bitmap over everything. onTouchEvent passes every event to a pinch
 * detector and a long-press detector. On a single-finger down it then selects the topmost touched
 * sticker and photo; one-finger moves drag the selection and two-finger moves rotate it, while the
 * pinch listener scales it. selectedSticker and selectedPhoto are set on a down and cleared on the
 * up, and the sticker is preferred when both are set. A long press asks for confirmation and
 * removes the selected item, and the coloring flag turns off both drawing and selection.
 */
package com.rentavo.grid.maker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ScaleDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.rentavo.grid.collage.R;

import java.util.ArrayList;

/**
 * The only constructor takes an AttributeSet, so the view is meant to be inflated from a layout.
 */
public class CollageEditorView extends View {

    public static boolean edited = false;
    /**
     * Index into customImages of the last touched photo, which onDraw outlines in red; -1 means no
     * outline. It is not cleared on ACTION_UP, so the outline stays after the finger lifts. Being
     * static, it is shared by every instance of this view.
     */
    public static int image_touched = -1;

    /**
     * Both lists are kept in drawing order, back to front, and a touched item is moved to the end
     * so it is drawn on top.
     */
    public ArrayList<CustomImage> customImages = new ArrayList<>();
    ArrayList<CustomSticker> stickerArray = new ArrayList<>();
    /**
     * Indices of the items moved by the current gesture, -1 when none; set by a single-finger down
     * and reset on ACTION_UP.
     */
    int selectedPhoto = -1, selectedSticker = -1;
    /**
     * scaleValue is the selected item's pinch scale, kept within 0.5 to 2.0. initX
     * and initY hold the previous pointer position, and preAngle holds the previous two-finger
     * angle in degrees.
     */
    float scaleValue = 1f, initX, initY, preAngle;
    ScaleGestureDetector mScaleDetector;
    GestureDetector myGestureDetector;
    GestureDetector.SimpleOnGestureListener myGestureListener;
    /**
     * Set by setThemeDrawable; onDraw only logs whether it is null.
     */
    public Drawable themeDrawable;
    /**
     * When coloring is true, onDraw draws nothing and a down selects nothing.
     */
    boolean erase,coloring;
    /**
     * Red, 5-pixel, anti-aliased stroke used for the outline of the touched photo, set up in init.
     */
    private Paint rectPaint;
    Context ctx;
    private Bitmap orignalImage, transparentLayer;
    Canvas transparentCanvas;
    /**
     * Scaled to the view size by setFrame and drawn last, so it covers photos and stickers.
     */
    Bitmap frame;

    public CollageEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ctx = context;
        init(context);
    }

    /**
     * Builds the two detectors that onTouchEvent feeds, plus the outline paint; called once from
     * the constructor.
     */
    void init(Context context) {
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureListener());
        myGestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
                if (selectedSticker != -1) {
                    deleteSticker(selectedSticker, 's');
                }
                else if (selectedPhoto != -1) {
                    deleteSticker(selectedPhoto, 'p');
                }
            }
        };
        myGestureDetector = new GestureDetector(context, myGestureListener);

        rectPaint = new Paint();
        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setColor(Color.RED);
        rectPaint.setStrokeWidth(5);
        rectPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(!coloring) {
            if (themeDrawable != null) {
                Log.d("test", "drawing bgtheme");
            } else {
                Log.d("test", "themeDrawable null");
            }


            for (int i = 0; i < customImages.size(); i++) {
                CustomImage photo = customImages.get(i);
                photo.drawPhoto(canvas);
            }

            // The rotation for the outline is undone by restore, so the stickers and the frame are
            // drawn unrotated.
            canvas.save();

            // outline the last touched photo
            if (image_touched >= 0 && image_touched < customImages.size()) {
                CustomImage photo = customImages.get(image_touched);
                // Rotating about the photo's center and using half its size times its scale gives
                // the same box that drawPhoto covers. For example, a 400x300 bitmap at scale 0.5
                // centered at (500, 600) gives left 400, top 525, right 600, bottom 675.
                canvas.rotate(photo.getAngle(), photo.getCx(), photo.getCy());

                float left = photo.getCx() - (photo.getPhoto().getWidth() * photo.getScalefactor() * 0.5f);
                float top = photo.getCy() - (photo.getPhoto().getHeight() * photo.getScalefactor() * 0.5f);
                float right = photo.getCx() + (photo.getPhoto().getWidth() * photo.getScalefactor() * 0.5f);
                float bottom = photo.getCy() + (photo.getPhoto().getHeight() * photo.getScalefactor() * 0.5f);

                canvas.drawRect(left, top, right, bottom, rectPaint);
            }

            canvas.restore();

            for (int i = 0; i < stickerArray.size(); i++) {
                CustomSticker photo = stickerArray.get(i);
                photo.drawPhoto(canvas);
            }

            if (frame != null) {
                // Drawn at the origin; setFrame has already scaled it to the view size.
                canvas.drawBitmap(frame, 0, 0, null);
            }
        }
    }

    /**
     * Expects a non-null image. It creates an ARGB_8888 layer of the same width and height, with
     * transparentCanvas drawing into it.
     */
    void setOriginalImage(Bitmap originalImage) {
        this.orignalImage = originalImage;
        transparentLayer = Bitmap.createBitmap(orignalImage.getWidth(), orignalImage.getHeight(), Bitmap.Config.ARGB_8888);
        transparentCanvas = new Canvas(transparentLayer);
    }

    /**
     * Asks before removing the item at index, taking it from stickerArray when type is 's' and
     * from customImages when type is 'p'. The index is captured now and used when Yes is pressed.
     * setCancelable(false) leaves the two buttons as the only way to close the dialog.
     */
    void deleteSticker(final int index, final Character type){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);

        // set title
        alertDialogBuilder.setTitle("Erase");

        // set message
        alertDialogBuilder
                .setMessage("Do you want to delete this image ?")
                .setCancelable(false)
                .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        if(type=='s'){
                            stickerArray.remove(index);
                        }
                        else if(type=='p') {
                            customImages.remove(index);
                            // Removing a photo shifts the indices of the photos after it, so the
                            // outline index is cleared rather than left pointing at another photo.
                            image_touched = -1;
                        }
                        invalidate();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("No",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // if this button is clicked, just close
                        // the dialog box and do nothing
                        dialog.cancel();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * The sticker starts at the center of the view's current size, which also becomes its drag
     * limit. It is appended, so it draws above every existing sticker.
     */
    public void setSticker(Bitmap mySticker){
        CustomSticker addSticker = new CustomSticker(mySticker, getWidth(), getHeight());
        stickerArray.add(addSticker);
        invalidate();
    }

    public void setFrame(Bitmap myframe){
        // Scaling to the current view size lets onDraw draw the frame at (0, 0) across the whole
        // view; the filter flag smooths the resize.
        frame = Bitmap.createScaledBitmap(myframe, getWidth(), getHeight(),true);
        invalidate();
    }

    public Drawable getThemeDrawable() {
        return themeDrawable;
    }

    /**
     * Sizes the theme to the display rather than to the view. An index outside the list leaves
     * themeDrawable null and returns before any bounds are set.
     */
    public void setThemeDrawable(int index) {
        int width = getContext().getResources().getDisplayMetrics().widthPixels;
        int height = getContext().getResources().getDisplayMetrics().heightPixels;

        themeDrawable = getThemeDrawable(index);
        if (themeDrawable == null) {
            return;
        }

        ScaleDrawable sd = new ScaleDrawable(themeDrawable, 0, width, height);

        // getDrawable returns the drawable that the ScaleDrawable wraps, so themeDrawable is again
        // the drawable taken from the list, now given full-display bounds.
        themeDrawable = sd.getDrawable();

        themeDrawable.setBounds(0, 0, width, height);

        Log.d("test", "Set Theme " + index);
    }

    /**
     * Loads every background on each call and picks by list position, not by resource number,
     * because some numbers are skipped or swapped. For example, position 14 is background_16 and
     * position 42 is background_46. There are 68 entries, so indices 0 to 67 are valid and any
     * other index gives null.
     */
    private Drawable getThemeDrawable(int selectedTheme) {
        ArrayList<Drawable> backgrounds = new ArrayList<>();

        backgrounds.add(getResources().getDrawable(R.drawable.background_1));
        backgrounds.add(getResources().getDrawable(R.drawable.background_2));
        backgrounds.add(getResources().getDrawable(R.drawable.background_3));
        backgrounds.add(getResources().getDrawable(R.drawable.background_4));
        backgrounds.add(getResources().getDrawable(R.drawable.background_5));
        backgrounds.add(getResources().getDrawable(R.drawable.background_6));
        backgrounds.add(getResources().getDrawable(R.drawable.background_7));
        backgrounds.add(getResources().getDrawable(R.drawable.background_8));
        backgrounds.add(getResources().getDrawable(R.drawable.background_9));
        backgrounds.add(getResources().getDrawable(R.drawable.background_10));
        backgrounds.add(getResources().getDrawable(R.drawable.background_11));
        backgrounds.add(getResources().getDrawable(R.drawable.background_12));
        backgrounds.add(getResources().getDrawable(R.drawable.background_13));
        backgrounds.add(getResources().getDrawable(R.drawable.background_14));
        backgrounds.add(getResources().getDrawable(R.drawable.background_16));
        backgrounds.add(getResources().getDrawable(R.drawable.background_17));
        backgrounds.add(getResources().getDrawable(R.drawable.background_18));
        backgrounds.add(getResources().getDrawable(R.drawable.background_19));
        backgrounds.add(getResources().getDrawable(R.drawable.background_20));
        backgrounds.add(getResources().getDrawable(R.drawable.background_21));
        backgrounds.add(getResources().getDrawable(R.drawable.background_22));
        backgrounds.add(getResources().getDrawable(R.drawable.background_23));
        backgrounds.add(getResources().getDrawable(R.drawable.background_24));
        backgrounds.add(getResources().getDrawable(R.drawable.background_25));
        backgrounds.add(getResources().getDrawable(R.drawable.background_26));
        backgrounds.add(getResources().getDrawable(R.drawable.background_27));
        backgrounds.add(getResources().getDrawable(R.drawable.background_28));
        backgrounds.add(getResources().getDrawable(R.drawable.background_29));
        backgrounds.add(getResources().getDrawable(R.drawable.background_30));
        backgrounds.add(getResources().getDrawable(R.drawable.background_31));
        backgrounds.add(getResources().getDrawable(R.drawable.background_32));
        backgrounds.add(getResources().getDrawable(R.drawable.background_33));
        backgrounds.add(getResources().getDrawable(R.drawable.background_34));
        backgrounds.add(getResources().getDrawable(R.drawable.background_35));
        backgrounds.add(getResources().getDrawable(R.drawable.background_36));
        backgrounds.add(getResources().getDrawable(R.drawable.background_37));
        backgrounds.add(getResources().getDrawable(R.drawable.background_38));
        backgrounds.add(getResources().getDrawable(R.drawable.background_39));
        backgrounds.add(getResources().getDrawable(R.drawable.background_40));
        backgrounds.add(getResources().getDrawable(R.drawable.background_41));
        backgrounds.add(getResources().getDrawable(R.drawable.background_42));
        backgrounds.add(getResources().getDrawable(R.drawable.background_43));
        backgrounds.add(getResources().getDrawable(R.drawable.background_46));
        backgrounds.add(getResources().getDrawable(R.drawable.background_45));
        backgrounds.add(getResources().getDrawable(R.drawable.background_48));
        backgrounds.add(getResources().getDrawable(R.drawable.background_49));
        backgrounds.add(getResources().getDrawable(R.drawable.background_50));

        backgrounds.add(getResources().getDrawable(R.drawable.background_51));
        backgrounds.add(getResources().getDrawable(R.drawable.background_52));
        backgrounds.add(getResources().getDrawable(R.drawable.background_53));
        backgrounds.add(getResources().getDrawable(R.drawable.background_54));
        backgrounds.add(getResources().getDrawable(R.drawable.background_58));
        backgrounds.add(getResources().getDrawable(R.drawable.background_56));

        backgrounds.add(getResources().getDrawable(R.drawable.background_59));
        backgrounds.add(getResources().getDrawable(R.drawable.background_60));
        backgrounds.add(getResources().getDrawable(R.drawable.background_61));
        backgrounds.add(getResources().getDrawable(R.drawable.background_62));
        backgrounds.add(getResources().getDrawable(R.drawable.background_63));
        backgrounds.add(getResources().getDrawable(R.drawable.background_64));
        backgrounds.add(getResources().getDrawable(R.drawable.background_65));
        backgrounds.add(getResources().getDrawable(R.drawable.background_66));
        backgrounds.add(getResources().getDrawable(R.drawable.background_67));
        backgrounds.add(getResources().getDrawable(R.drawable.background_68));
        backgrounds.add(getResources().getDrawable(R.drawable.background_69));
        backgrounds.add(getResources().getDrawable(R.drawable.background_70));
        backgrounds.add(getResources().getDrawable(R.drawable.background_71));
        backgrounds.add(getResources().getDrawable(R.drawable.background_72));
        backgrounds.add(getResources().getDrawable(R.drawable.background_73));


        if (selectedTheme >= 0 && selectedTheme < backgrounds.size()) {
            return backgrounds.get(selectedTheme);
        }

        return null;
    }


    /**
     * Centers the photo in the view's current size and appends it on top. It does not call
     * invalidate, so the photo appears on the next redraw.
     */
    void addImage(Bitmap bitmap) {
        CustomImage photo = new CustomImage(bitmap, getWidth(), getHeight());
        customImages.add(photo);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event before the switch, so pinches and long presses are
        // recognized alongside the drag and rotate code below.
        mScaleDetector.onTouchEvent(event);
        myGestureDetector.onTouchEvent(event);

        switch (event.getActionMasked()) {
            // A second finger down takes the down branch for two pointers, which starts the
            // rotation from the new gesture's angle.
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_DOWN:
                if(! coloring) {
                    if (event.getPointerCount() < 2) {
                        // bring the touched sticker / photo to the front and select it
                        int i;
                        // Searching from the end finds the topmost sticker first. Adding it to the
                        // end before removing it at i keeps index i valid during the move, and
                        // leaves the sticker last, at index size - 1.
                        for (i = stickerArray.size()- 1; i >= 0; i--) {
                            if (stickerArray.get(i).isTouched(event.getX(), event.getY())){
                                stickerArray.add(stickerArray.get(i));
                                stickerArray.remove(i);
                                selectedSticker = stickerArray.size()- 1;
                                break;
                            }
                        }
                        // Photos are searched as well, so one tap can select both a sticker and a
                        // photo; the move and scale code then acts on the sticker.
                        for (i = customImages.size() - 1; i >= 0; i--) {
                            if (customImages.get(i).isTouched(event.getX(), event.getY())) {
                                customImages.add(customImages.get(i));
                                customImages.remove(i);
                                selectedPhoto = customImages.size() - 1;
                                // The outline follows the photo to its new index at the end of the
                                // list.
                                image_touched = selectedPhoto;
                                break;
                            }
                        }
                    } else {
                        preAngle = rotationAngle(event);
                    }
                    Log.d("Collage", "Selected index " + selectedPhoto);
                    invalidate();
                    // Records pointer 0's position as the base for the first move's delta.
                    initX = event.getX();
                    initY = event.getY();
                }

                // Returning true for a down keeps this view receiving the rest of the gesture.
                return true;

            case MotionEvent.ACTION_UP:
                // Only the selection is reset; image_touched is kept, so the outline remains.
                selectedSticker = -1;
                selectedPhoto = -1;
                invalidate();
                break;

            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() < 2) {
                    if (selectedSticker != -1 && selectedSticker < stickerArray.size()) {
                        // initX and initY are updated after every move, so each event adds only
                        // the distance since the previous one. For example, going from x 300 to x
                        // 312 moves the center 12 pixels right.
                        stickerArray.get(selectedSticker).displacePosition(event.getX() - initX, event.getY() - initY);
                    } else if (selectedPhoto != -1 && selectedPhoto < customImages.size()) {
                        customImages.get(selectedPhoto).displacePosition(event.getX() - initX, event.getY() - initY);
                    } else if (coloring) {
                    }

                } else {
                    // Passes the change in the two-finger angle since the last event. setAngle
                    // drops steps over 20 degrees, such as the jump from 179 to -179 when atan2
                    // wraps, a delta of -358.
                    if (selectedSticker != -1){
                        float newAngle = rotationAngle(event);
                        stickerArray.get(selectedSticker).setAngle(newAngle - preAngle);
                        preAngle = newAngle;
                    }else if (selectedPhoto != -1) {
                        float newAngle = rotationAngle(event);
                        customImages.get(selectedPhoto).setAngle(newAngle - preAngle);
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
    public boolean isColoring() {
        return coloring;
    }

    public void setColoring(boolean coloring) {
        this.coloring = coloring;
    }

    /**
     * Needs at least two pointers. Returns the angle in degrees, from -180 to 180, of the line
     * from pointer 1 to pointer 0. For example, pointer 0 at (100, 100) and pointer 1 at (0, 0)
     * give atan2(100, 100) = 45.
     */
    private float rotationAngle(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    /**
     * Scales the selected sticker, or else the selected photo, as the pinch changes.
     */
    private class ScaleGestureListener
            extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The scale starts from the selected item's own and is clamped. For example, 1.8
            // times 1.2 gives 2.16, which is clamped to 2.0.
            if (selectedSticker != -1){
                scaleValue = stickerArray.get(selectedSticker).getScalefactor();
            } else if (selectedPhoto != -1){
                scaleValue = customImages.get(selectedPhoto).getScalefactor();
            }
            scaleValue *= detector.getScaleFactor();
            scaleValue = Math.max(0.5f, Math.min(scaleValue, 2.0f));
            if (selectedSticker != -1){
                stickerArray.get(selectedSticker).setScalefactor(scaleValue);
            } else if (selectedPhoto != -1){
                customImages.get(selectedPhoto).setScalefactor(scaleValue);
            }

            invalidate();
            return true;
        }
    }

}
