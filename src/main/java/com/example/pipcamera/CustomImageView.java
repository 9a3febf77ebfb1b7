/*
 * Shows a photo inside a shaped effect. addImage loads a mask and an overlay picture from app
 * assets or device files, scales both to a square as wide as the screen, and wraps the photo in a
 * CustomImage fitted to the effect box. Each draw renders the photo to an offscreen bitmap, keeps
 * it only where the mask is opaque, and lays the overlay on top. One-finger drags move the photo,
 * and a pinch scales it only while the new scale stays above the covering minimum. setScaleFactor
 * must be called before addImage, because the box mapping and the minimum scale both use the
 * stored factors.
 */
package com.example.pipcamera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

@SuppressLint("NewApi")
public class CustomImageView extends ImageView {

    Context context;
    public CustomImage customImage;
    public char type;
    Bitmap effectBitmap,maskBitmap;
    Bitmap finalImage,result,bitmap;
    int rounded;
    Path roundedPath;
    EffectItem effectItem;

    /**Gestures*/
    ScaleGestureDetector mScaleDetector;
    float scaleValue = 1f;
    /**Gestures*/

    static int screenWidth, screenHeight;
    /**
     * Factors from setScaleFactor that map effect-box coordinates to view pixels; they are 0 until
     * set.
     */
    float scaleX, scaleY;

    float initX, initY, centerX, centerY;
    float initScale;
    /**
     * The smallest scale at which the photo covers the effect box; pinches that reach this value
     * or go below it are not applied.
     */
    float minScaleFactor =1;

    public CustomImageView(Context context) {
        super(context);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureListener());
        init(context);
    }
    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureListener());
        init(context);
    }

    private void init(Context context){
        this.context = context;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
    }


    @Override
    protected void onSizeChanged(int w,int h,int oldw, int oldh){
        if(w!=oldw ||h!=oldh)
        {
            roundedPath = new Path();
            roundedPath.addRoundRect(new RectF(0, 0, w,h), rounded, rounded, Path.Direction.CW);

        }
    }

    public int getRounded() {
        return rounded;
    }

    public void setRounded(int rounded)
    {
        this.rounded = rounded;
        roundedPath = new Path();
        roundedPath.addRoundRect(new RectF(0, 0, getWidth(),getHeight()), rounded, rounded, Path.Direction.CW);
    }

    @SuppressLint("DrawAllocation") @Override
    protected void onDraw(Canvas canvas) {
        // Until addImage succeeds there is no mask, and the view draws nothing, not even the
        // superclass image.
        if(maskBitmap != null) {
            canvas.clipPath(roundedPath);
            canvas.drawColor(android.graphics.Color.TRANSPARENT);

            super.onDraw(canvas);

            // The offscreen bitmap matches the mask, a square screenWidth on each side, so any
            // part of the photo outside it is cut off.
            result = Bitmap.createBitmap(maskBitmap.getWidth(), maskBitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas mCanvas = new Canvas(result);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            // With DST_IN, the mask drawn next keeps the photo's pixels only where the mask is
            // opaque and clears the rest.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            customImage.drawPhoto(mCanvas);
            mCanvas.drawBitmap(maskBitmap, 0, 0, paint);
            canvas.drawBitmap(result, 0, 0, null);
            // The overlay picture is drawn last, over the masked photo.
            canvas.drawBitmap(effectBitmap, 0, 0, null);
        }

    }

    void addImage(EffectItem rect, Bitmap image) {
        // These two fields are replaced even if loading fails below.
        effectItem = rect;
        finalImage = image;
        Bitmap mask, source;
        // Effects bundled with the app load from assets; effects from the device load from file
        // paths.
        if(!rect.isFromDevice) {
            mask = getBitmapFromAsset(rect.getMaskPath());
            source = getBitmapFromAsset(rect.getSourcePath());
        }
        else
        {
            mask = BitmapFactory.decodeFile(rect.getMaskPath());
            source = BitmapFactory.decodeFile(rect.getSourcePath());
        }
        // a shape without its mask or picture is not applied: the last one stays
        if(mask == null || source == null)
            return;
        // Both pictures become screenWidth by screenWidth, regardless of their aspect ratio.
        maskBitmap = Bitmap.createScaledBitmap(mask, screenWidth, screenWidth, false);
        effectBitmap = Bitmap.createScaledBitmap(source, screenWidth, screenWidth, false);
        customImage = new CustomImage(image, rect);

        // Relies on scaleX/scaleY from an earlier setScaleFactor call.
        customImage.setScaleFactor(scaleX, scaleY);

        // Takes the larger of the two ratios so the photo covers the box on both axes. A 300 by
        // 400 box with factors of 2 becomes 600 by 800, and a 1200 by 1000 photo then gives ratios
        // of 0.5 and 0.8, so 0.8 is used.
        minScaleFactor = Math.max((rect.getWidth()* scaleX * 1.0f)/customImage.getPhoto().getWidth(), (rect.getHeight()* scaleY * 1.0f)/customImage.getPhoto().getHeight());
        customImage.setMinScaleFactor(minScaleFactor);
        customImage.setScalefactor(minScaleFactor);

        invalidate();
    }

    public void setScaleFactor(float scaleX, float scaleY)
    {
        // The factors are only stored here; the next addImage applies them.
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        Log.d("Tag", "Scale "+scaleX+" "+scaleY);
    }

    @SuppressLint("ClickableViewAccessibility") @Override
    public boolean onTouchEvent(MotionEvent event)
    {

        // Let the ScaleGestureDetector inspect all events.
        mScaleDetector.onTouchEvent(event);
        boolean val=true;
        if (customImage != null)
        {
            // A secondary finger's down or up event carries its pointer index in the action value,
            // so it matches none of these cases and goes to default.
            switch (event.getAction()) {

                case MotionEvent.ACTION_MOVE:
                    float tempScale = scaleValue;
                    // centerX/centerY are the one-finger step since the last event. With more
                    // fingers the photo only scales (onScale), so the step is none.
                    if (event.getPointerCount() <= 1) {
                        centerX = event.getX() - initX;
                        centerY = event.getY() - initY;
                        initX = event.getX();
                        initY = event.getY();
                        initScale = tempScale;
                    } else {
                        centerX = centerY = 0;
                    }
                    Log.d("image", "On touch displacePosition  called");
                    // This runs even for a zero step so the photo is re-clamped to the box.
                    customImage.displacePosition(centerX,centerY);
                    invalidate();
                    break;
                case MotionEvent.ACTION_DOWN:
                    if (event.getPointerCount() <=1) {
                        Log.d("image", "On touch ACTION_DOWN called");
                        initX = event.getX();
                        initY = event.getY();
                    }
                    initScale = scaleValue;
                    break;
                case MotionEvent.ACTION_UP:
                    Log.d("image", "On touch rotation  called");
                    invalidate();
                    // Up and unhandled actions return the superclass result; move and down return
                    // true so the rest of the gesture keeps arriving.
                    val= super.onTouchEvent(event);
                    break;
                default:
                    val= super.onTouchEvent(event);
            }
        }
        else
        {
            Log.d("image", "customImage is null");
            val= super.onTouchEvent(event);
        }
        return val;
    }

    public void flip()
    {
        Bitmap source= customImage.getPhoto();
        Matrix matrix=new Matrix();
        // 'v' mirrors the photo vertically and 'h' horizontally; other types copy it unchanged,
        // and the source is recycled only after the copy has been set.
        if(type=='v')
        {
            matrix.preScale(1, -1);
        }
        else if(type=='h')
        {
            matrix.preScale(-1, 1);
        }
        customImage.setPhoto(Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true));
        invalidate();
        source.recycle();
        System.gc();
    }


    private class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
    {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // scaleValue starts at 1, not at the minimum, and is multiplied even when a step is
            // refused; after pinching below the minimum, a pinch-out must first climb back above
            // it before the photo changes.
            scaleValue *= detector.getScaleFactor();

            if(minScaleFactor<scaleValue) {
                scaleValue = Math.max(0.5f, Math.min(scaleValue, 2f));
                customImage.setScalefactor(scaleValue);
                // A zero step re-clamps the centre so the rescaled photo still covers the box.
                customImage.displacePosition(0, 0);
                invalidate();
            }
            return true;
        }
    }

    /**
     * Reads a bitmap from the app's assets by relative path and closes the stream once decoding
     * returns.
     */
    public Bitmap getBitmapFromAsset(String filePath) {
        AssetManager assetManager = context.getAssets();

        InputStream istr;
        Bitmap bitmap = null;
        try {
            istr = assetManager.open(filePath);
            bitmap = BitmapFactory.decodeStream(istr);
            istr.close();
        } catch (IOException e) {
            // a missing asset yields null
        }

        return bitmap;
    }
}
