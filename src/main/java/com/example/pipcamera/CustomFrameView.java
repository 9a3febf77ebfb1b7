/*
 * Displays a photo inside a decorative frame. addImage supplies the photo and the frame picture,
 * and maskImage supplies a cutout mask; both pictures are scaled to a square as wide as the
 * screen. Each draw clips to a rounded rectangle and renders the photo through MoveImg onto an
 * offscreen bitmap. The mask is applied only while editing is disabled, and the frame is then laid
 * on top. While editing is enabled, one-finger drags move the photo and pinches scale it, with the
 * scale held between 0.5 and 2 and never shrinking the photo below the ImageItem box. addImage
 * must run before the first draw, and maskImage must run before any draw with editing disabled.
 */
package com.example.pipcamera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

@SuppressLint("NewApi")
public class CustomFrameView extends ImageView {

    public MoveImg movImage;
    public char type;
    /**
     * maskBitmap and frameBitmap are decoded resources scaled to screenWidth by screenWidth pixels
     * and drawn at the view's origin.
     */
    Bitmap maskBitmap,frameBitmap;
    Bitmap finalImage,result;
    int rounded;
    Path roundedPath;
    int mCornerRadius;
    Paint mMaskPaint;
    FrameItem frameItem;

    /**Gestures*/
    ScaleGestureDetector mScaleDetector;
    /**
     * Pinch scale, multiplied at each ScaleGestureDetector step and clamped to 0.5..2 by the
     * listener; onTouchEvent hands it to movImage only after the size check against imageItem.
     */
    float scaleValue = 1f;
    ImageItem imageItem;
    /**Gestures*/

    int screenWidth, screenHeight;

    /**
     * Editing flag: true allows dragging and pinching and skips the mask in onDraw; false freezes
     * the photo and shows it masked.
     */
    Boolean enable=true;

    /**
     * initX/initY hold the last finger position; centerX/centerY hold the step since then, which
     * is passed to displacePosition.
     */
    float initX, initY, centerX, centerY;
    float preAngle, initScale;

    public CustomFrameView(Context context) {
        super(context);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureListener());
        init();
    }
    public CustomFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureListener());
        init();
    }

    private void init(){
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            // Draws on a software layer, where the path clipping and PorterDuff compositing of
            // onDraw are rendered.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
        Log.d("check", "CustomImageView init");
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    protected void onSizeChanged(int w,int h,int oldw, int oldh){
        if(w!=oldw ||h!=oldh)
        {
            // Rebuilt on every real size change so the clip matches the current bounds; onDraw
            // needs roundedPath to be set by this method or by setRounded.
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
        // Uses the current size, so a call made before layout builds an empty path (width 0) until
        // onSizeChanged replaces it.
        roundedPath.addRoundRect(new RectF(0, 0, getWidth(),getHeight()), rounded, rounded, Path.Direction.CW);
    }

    @SuppressLint("DrawAllocation") @Override
    protected void onDraw(Canvas canvas) {

        canvas.clipPath(roundedPath);
        canvas.drawColor(android.graphics.Color.TRANSPARENT);

        super.onDraw(canvas);

        // The offscreen result takes the photo bitmap's size and is drawn at (0,0), so any part
        // beyond the view is cut off by the canvas.
        result = Bitmap.createBitmap(finalImage.getWidth(), finalImage.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // DST_IN keeps the photo's pixels only where the mask drawn next is opaque; for example, a
        // mask pixel with alpha 0 clears the photo pixel under it.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        movImage.drawPhoto(mCanvas);
        // The mask is applied only when editing is disabled, so the whole photo shows while it is
        // being adjusted.
        if(!isEnable()) {
            mCanvas.drawBitmap(maskBitmap, 0, 0, paint);
        }
        paint.setXfermode(null);

        canvas.drawBitmap(result, 0, 0, null);
        // The frame is drawn last so it covers the edges of the masked photo.
        canvas.drawBitmap(frameBitmap, 0, 0, null);

    }

    void addImage(ImageItem rect,Bitmap image)
    {
        imageItem = rect;
        finalImage=image;

        // The frame resource id comes from the ImageItem, and decoding it replaces any earlier
        // frame.
        frameBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), rect.frame), screenWidth, screenWidth, false);
        movImage = new MoveImg(image, rect);

        Log.d("find", "bitmap" + image + "imageitem" + rect);
        invalidate();
    }

    void maskImage(FrameItem item)
    {
        frameItem = item;
        maskBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), item.frame_mask), screenWidth, screenWidth, false);
        invalidate();
    }

    @SuppressLint("ClickableViewAccessibility") @Override
    public boolean onTouchEvent(MotionEvent event)
    {

        // Let the ScaleGestureDetector inspect all events.
        mScaleDetector.onTouchEvent(event);
        boolean val=true;
        if (movImage!= null)
        {
            // getAction() includes the pointer index for secondary fingers, so their down and up
            // events fall through to the default branch.
            switch (event.getAction()) {

                case MotionEvent.ACTION_MOVE:
                    if(isEnable()) {
                        float tempScale = scaleValue;
                        // With one finger, the step is the move since the previous event, and then
                        // the anchor advances, so each event adds only its own delta; a finger
                        // moving from 100 to 130 gives a 30-pixel step.
                        if (event.getPointerCount() <= 1) {
                            centerX = event.getX() - initX;
                            centerY = event.getY() - initY;
                            initX = event.getX();
                            initY = event.getY();
                            initScale = tempScale;
                        } else {
                            // A scale that would shrink the photo below the ImageItem box on
                            // either axis is replaced by the old one; for example, a
                            // 1000-pixel-wide photo at 0.7 is 700 pixels, under an 800-pixel box,
                            // so initScale is kept.
                            if ((finalImage.getWidth()*tempScale) < imageItem.width)
                                tempScale = initScale;
                            if((finalImage.getHeight()*tempScale) < imageItem.height )
                                tempScale = initScale;

                            scaleValue = tempScale;
                            movImage.setScalefactor(scaleValue);
                            // a pinch only scales: no step, the photo is only re-clamped
                            centerX = centerY = 0;
                        }
                        Log.d("image", "On touch displacePosition  called");
                        movImage.displacePosition(centerX, centerY);
                        invalidate();
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    if (event.getPointerCount() <=1) {
                        Log.d("image", "On touch ACTION_DOWN called");
                        initX = event.getX();
                        initY = event.getY();
                    }
                    // Records the scale at the start of the gesture, which is the fallback for a
                    // rejected pinch.
                    initScale = scaleValue;
                    break;
                case MotionEvent.ACTION_UP:
                    Log.d("image", "On touch rotation  called");
                    invalidate();
                    // Up and all other actions return the superclass result; move and down return
                    // true so the later events of the gesture keep arriving.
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
        Bitmap source= movImage.getPhoto();
        Matrix matrix=new Matrix();
        // 'v' mirrors the photo top to bottom and 'h' mirrors it left to right; any other type
        // copies the photo unchanged.
        if(type=='v')
        {
            matrix.preScale(1, -1);
        }
        else if(type=='h')
        {
            matrix.preScale(-1, 1);
        }
        movImage.setPhoto(Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true));
        invalidate();
        // The old bitmap is recycled only after setPhoto has been handed the new copy.
        source.recycle();
        System.gc();
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    private class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
    {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Steps compound: a scale of 1.8 after a 1.25 pinch step becomes 2.25, which is then
            // clamped to 2.
            scaleValue *= detector.getScaleFactor();

            scaleValue = Math.max(0.5f, Math.min(scaleValue, 2f));

            return true;
        }
    }

}
