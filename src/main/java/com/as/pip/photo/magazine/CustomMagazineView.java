/*
 * Composes a magazine-style page into an offscreen bitmap and copies it to the screen. The layers
 * are a centred background, the user photo clipped by the effect's mask, the effect artwork, then
 * text bitmaps and stickers. onSizeChanged creates the buffers that onDraw needs, and getWidth and
 * getHeight feed every scale. So addImage, setBackgroundChanges, resetFrame and addTextBitmap
 * depend on the view being laid out. addImage sets effectItem, photo and the scale factors that
 * setforegroundChanges and setBackgroundChanges reuse. Touches either drag the selected text or
 * sticker or pan the photo, and a pinch rescales the photo within bounds.
 */
package com.as.pip.photo.magazine;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.example.pipcamera.CustomImage;
import com.example.pipcamera.EffectItem;
import com.example.pipcamera.mag.TextBitmap;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class CustomMagazineView extends View {
    /**
     * Offscreen buffer that every layer is drawn into; onDraw copies it to the screen at the end.
     */
    Bitmap mainBitmap;
    Canvas mainCanvas;
    /**
     * Scratch layer where the photo is masked before being merged into the main buffer.
     */
    Bitmap frameBitmap;
    Canvas frameCanvas;
    /**
     * With DST_IN, drawing the mask keeps existing pixels only where the mask has alpha, so the
     * photo takes the mask's shape.
     */
    Paint paint;
    Bitmap maskBitmap;
    Bitmap effectBitmap;
    Bitmap blurBitmap ;
    Bitmap photo;
    CustomImage customImage;
    EffectItem effectItem;
    Context context;
    ScaleGestureDetector mScaleDetector;
    /**
     * To make move and resize for non background
     */
    TextBitmap textBitmap;
    /**
     * Text bitmaps drawn first; replaced wholesale by setTextBitmapList.
     */
    ArrayList<TextBitmap> textBitmapArrayList;
    /**
     * Set on ACTION_DOWN when a text or sticker is hit. It sends ACTION_MOVE to dragging that item
     * instead of panning the photo.
     */
    boolean isTextTouch=false;
    /**
     * x, y hold the last touch point; mX, mY hold the current one; dx, dy hold the step between
     * them.
     */
    float x = 0, y = 0, mX = 0, mY = 0,dx=0,dy=0;
    /**
     * onDraw draws the background, photo and effect layers only while this is true and a photo has
     * been added.
     */
    boolean isGallery=false;
    /**
     * Scale applied around the buffer centre to the background layer; set in addImage and
     * setBackgroundChanges.
     */
    float backgroundScaleFactor=1f;
    /**
     * View width divided by effect bitmap width, for example 1080 / 720 = 1.5. The masked photo
     * and the effect are both scaled from the origin by this value.
     */
    float effectBitmpaScaleFactor = 1f;
    /**
     * Stickers added through addTextBitmap; drawn after, and so above, textBitmapArrayList.
     */
    ArrayList<TextBitmap> textStickerList;
    public CustomMagazineView(Context context) {
        super(context);
        init(context);
    }

    public CustomMagazineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomMagazineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureListener());
        this.context = context;
        textBitmapArrayList=new ArrayList<TextBitmap>();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        textStickerList=new ArrayList<TextBitmap>();
    }

    /**
     * Clears the current list, then keeps the caller's list object itself rather than copying it.
     */
    public void setTextBitmapList(ArrayList<TextBitmap> textBitmapArrayList){
        this.textBitmapArrayList.clear();
        this.textBitmapArrayList=textBitmapArrayList;
        Log.d("CustomMagazineView","setTextBitmapList "+textBitmapArrayList.size());
    }
    /**
     * New stickers start at the view centre, for example (540, 960) on a 1080 × 1920 view, so this
     * needs the view laid out.
     */
    public void addTextBitmap(Bitmap bitmap){
        TextBitmap textBitmapSticker=new TextBitmap(context);
        textBitmapSticker.setCenterX(getWidth() * .5f);
        textBitmapSticker.setCenterY(getHeight() * .5f);
        textBitmapSticker.setTextBitmap(bitmap);
        textStickerList.add(textBitmapSticker);
        invalidate();
    }


    /**
     * The buffer is cleared each frame. With gallery content, the background is drawn centred:
     * blurBitmap when the effect has a mask, otherwise the photo. Then come the masked photo and
     * the effect overlay, then texts, then stickers, and finally the buffer goes to the screen.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mainCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (customImage != null&&isGallery) {
            mainCanvas.save();
            // Scaling about the buffer centre makes the centred background grow equally on all
            // sides.
            mainCanvas.scale(backgroundScaleFactor,backgroundScaleFactor,mainBitmap.getWidth()* .5f,mainBitmap.getHeight()* .5f);
            if (effectItem.isHasMask())
                mainCanvas.drawBitmap(blurBitmap, (mainBitmap.getWidth()* .5f) - (blurBitmap.getWidth() * .5f), (mainBitmap.getHeight()* .5f) - (blurBitmap.getHeight() * .5f), null);
            else
                mainCanvas.drawBitmap(photo, (mainBitmap.getWidth()* .5f) - (photo.getWidth() * .5f), (mainBitmap.getHeight()* .5f) - (photo.getHeight() * .5f), null);
            mainCanvas.restore();
            // The frame layer is cleared so earlier photo positions do not remain.
            frameCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            frameCanvas.save();
            frameCanvas.scale(effectBitmpaScaleFactor, effectBitmpaScaleFactor, 0, 0);
            if (effectItem.isHasMask()) {
                customImage.drawPhoto(frameCanvas);
                // Applies the mask with DST_IN so only the masked part of the photo survives
                // before merging.
                frameCanvas.drawBitmap(maskBitmap, 0, 0, paint);
                mainCanvas.drawBitmap(frameBitmap, 0, 0, null);
            }
            frameCanvas.restore();
            mainCanvas.save();
            mainCanvas.scale(effectBitmpaScaleFactor, effectBitmpaScaleFactor, 0, 0);
            // Drawn after the masked photo, so the effect artwork sits on top of it.
            mainCanvas.drawBitmap(effectBitmap, 0, 0, null);
            mainCanvas.restore();
        }
        if(textBitmapArrayList!=null)
        for (TextBitmap textBitmap : textBitmapArrayList)
            if (textBitmap.getTextBitmap() != null)
                textBitmap.drawPhoto(mainCanvas);
        if(textStickerList!=null)
        for (TextBitmap textBitmapSticker : textStickerList)
            if (textBitmapSticker.getTextBitmap() != null)
                textBitmapSticker.drawPhoto(mainCanvas);
        // Text and stickers are already in the buffer, so one draw shows the whole page.
        canvas.drawBitmap(mainBitmap, 0, 0, null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mainBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        mainCanvas = new Canvas(mainBitmap);
        frameBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        frameCanvas = new Canvas(frameBitmap);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // The scale detector sees every event before the action switch, so a pinch works alongside
        // dragging.
        mScaleDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x = event.getX();
                y = event.getY();
                isTextTouch=false;
                // The delete check uses the item selected on an earlier touch, before the hit test
                // below chooses again; a deleted item is removed from whichever list holds it.
                if (textBitmap != null) {
                    if (textBitmap.isDeleteTouch(event.getX(), event.getY())) {
                        if (textBitmapArrayList.contains(textBitmap)) {
                            textBitmapArrayList.remove(textBitmap);
                        }
                        if (textStickerList.contains(textBitmap))
                            textStickerList.remove(textBitmap);
                    }
                    invalidate();
                }
                if (textBitmap != null) {
                    if (textBitmap.isEditTouch(event.getX(), event.getY())) {
                        ((MagazineActivity)context).showEdittext(textBitmap);
                    }
                    invalidate();
                }
                // Searches from the end of the list, which is drawn last, so the topmost hit wins.
                // The hit item is moved to the end so it draws on top. Stickers are searched only
                // when no text was hit.
                for (int i = textBitmapArrayList.size()-1; i>=0; i--) {
                    textBitmap = textBitmapArrayList.get(i);
                    if (textBitmap.isTextStickerTouch(x, y)) {
                      textBitmapArrayList.remove(textBitmap);
                        textBitmapArrayList.add(textBitmap);
                        textBitmap.setSelected(true);
                        isTextTouch=true;
                        break;
                    }
                }
                if(isTextTouch==false) {
                    for (int i = textStickerList.size() - 1; i >= 0; i--) {
                        textBitmap = textStickerList.get(i);
                        if (textBitmap.isTextStickerTouch(x, y)) {
                            textStickerList.remove(textBitmap);
                            textStickerList.add(textBitmap);
                            textBitmap.setSelected(true);
                            isTextTouch = true;
                            break;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                mX = event.getX();
                mY = event.getY();
                // Only single-finger moves drag; with two or more fingers the scale detector
                // handles the gesture.
                if (event.getPointerCount() < 2) {
                    if (isTextTouch) {
                        // The step since the last event is added to the item's centre; moving from
                        // (100, 100) to (110, 95) shifts it by (10, −5).
                        dx = mX - x;
                        dy = mY - y;
                        textBitmap.setCenterX(textBitmap.getCenterX() + dx);
                        textBitmap.setCenterY(textBitmap.getCenterY() + dy);
                        x = mX;
                        y = mY;
                    } else if (isGallery) {
                        dx = mX - x;
                        dy = mY - y;
                        customImage.displacePosition(dx, dy);
                        x = mX;
                        y = mY;
                    }
                }
                invalidate();
                break;
        }
        // Returning true keeps this view receiving the rest of the gesture.
        return true;
    }

    private class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // scaleValue builds up across gestures from the photo's fitted scale. It is kept at
            // or above minScaleFactor and clamped to 0.5–2.0. For example, 1.9 × 1.2 = 2.28 is
            // clamped to 2.0.
            scaleValue = Math.max(minScaleFactor, scaleValue * detector.getScaleFactor());
            if (customImage != null) {
                // The upper clamp and the update to the photo happen only once a photo exists;
                // without one, scaleValue still changes.
                scaleValue = Math.max(0.5f, Math.min(scaleValue, 2.0f));
                customImage.setScalefactor(scaleValue);
                customImage.displacePosition(0, 0);
                invalidate();
                return true;
            }
            return true;
        }
    }
    /**
     * Accumulated pinch scale; addImage, setforegroundChanges and resetFrame reset it to
     * minScaleFactor.
     */
    float scaleValue=1f;
    float minScaleFactor=1f;
    /**
     * Mask and effect artwork come from assets or from file paths, depending on isFromDevice. A
     * mask is loaded only when the effect has one. The minimum photo scale is the larger of the
     * two item-to-photo ratios, so the photo covers the item area. For example, an item of 600 ×
     * 800 with a 1200 × 1200 photo gives max(0.5, 0.667) = 0.667.
     */
    public void addImage(EffectItem effectItem, Bitmap blurBitmap, Bitmap photo) {
        this.effectItem = effectItem;
        this.blurBitmap = blurBitmap;
        this.photo = photo;
       /*
        * Set the effect bitmap  and mask bitmap
         */
        if (!effectItem.isFromDevice) {
            if (effectItem.isHasMask())
                maskBitmap = getBitmapFromAsset(effectItem.getMaskPath());
            effectBitmap = getBitmapFromAsset(effectItem.getSourcePath());
        } else {
            if (effectItem.isHasMask())
                maskBitmap = BitmapFactory.decodeFile(effectItem.getMaskPath());
            effectBitmap = BitmapFactory.decodeFile(effectItem.getSourcePath());
        }
        /**
         * To calculte the effectBitmapscale factor
         *
         */
        effectBitmpaScaleFactor = getWidth()*1f/effectBitmap.getWidth();
        /**
         * To calculate the background fit to the screen
         */
        if(blurBitmap.getWidth()>blurBitmap.getHeight()){
            backgroundScaleFactor =getHeight()*effectBitmpaScaleFactor*1f/blurBitmap.getHeight();
        }else{
            backgroundScaleFactor =getWidth()*effectBitmpaScaleFactor*1f/blurBitmap.getWidth();
        }
        customImage = new CustomImage(photo, effectItem);
        minScaleFactor = Math.max(effectItem.getWidth()*1f / customImage.getPhoto().getWidth(),
                effectItem.getHeight()*1f / customImage.getPhoto().getHeight());
        customImage.setMinScaleFactor(minScaleFactor);
        customImage.setScalefactor(minScaleFactor);
        scaleValue = minScaleFactor;
        Log.d("Magzine", "Scale " + minScaleFactor);
        invalidate();
    }
    /**
     * Uses the same fit rule with the current effect scale, so it depends on addImage having set
     * that scale.
     */
    public void setBackgroundChanges(Bitmap blurBitmap){
        this.blurBitmap=blurBitmap;
        if(blurBitmap.getWidth()>blurBitmap.getHeight()){
            backgroundScaleFactor =getHeight()*effectBitmpaScaleFactor*1f/blurBitmap.getHeight();
        }else{
            backgroundScaleFactor =getWidth()*effectBitmpaScaleFactor*1f/blurBitmap.getWidth();
        }
        invalidate();
    }
    /**
     * A new CustomImage resets pan and scale, and both return to the computed minimum; effectItem
     * must already be set by addImage.
     */
    public void setforegroundChanges(Bitmap photo){
        this.photo=photo;
        customImage = new CustomImage(photo, effectItem);
        minScaleFactor = Math.max(effectItem.getWidth()*1f / customImage.getPhoto().getWidth(),
                effectItem.getHeight()*1f / customImage.getPhoto().getHeight());
        customImage.setMinScaleFactor(minScaleFactor);
        customImage.setScalefactor(minScaleFactor);
        scaleValue = minScaleFactor;
        invalidate();
    }
    /**
     * Unlike addImage, the minimum scale here also multiplies each ratio by the view-to-effect
     * size ratio. For example, a 600-wide item with a 1200-wide photo, a 1080-wide view and a
     * 720-wide effect give 0.5 × 1.5 = 0.75.
     */
    public void resetFrame(EffectItem effectItem) {
        this.effectItem=effectItem;
        if (!effectItem.isFromDevice) {
            if (effectItem.isHasMask())
                maskBitmap = getBitmapFromAsset(effectItem.getMaskPath());
            effectBitmap = getBitmapFromAsset(effectItem.getSourcePath());
        } else {
            if (effectItem.isHasMask())
                maskBitmap = BitmapFactory.decodeFile(effectItem.getMaskPath());
            effectBitmap = BitmapFactory.decodeFile(effectItem.getSourcePath());
        }
        /**
         * To calculte the effectBitmapscale factor
         *
         */
        effectBitmpaScaleFactor = getWidth()*1f/effectBitmap.getWidth();
        customImage = new CustomImage(photo, effectItem);
        minScaleFactor = Math.max((effectItem.getWidth() / (float) customImage.getPhoto().getWidth())*(getWidth()/(float)effectBitmap.getWidth()),
                (effectItem.getHeight() / (float) customImage.getPhoto().getHeight())*(getHeight()/(float)effectBitmap.getHeight()));
        customImage.setMinScaleFactor(minScaleFactor);
        customImage.setScalefactor(minScaleFactor);
        scaleValue = minScaleFactor;
        invalidate();
        Log.d("Magzine", "Scale " + minScaleFactor);
    }

    /**
     * Both branches of each test work out to centre + (edge − centre) × effect scale. For a
     * 1080-wide buffer, a left edge of 240 at scale 1.5 becomes 540 − 300 × 1.5 = 90. The four
     * mapped edges become the photo's bound.
     */
    public void calculateNewBound() {
        float left,right,top,bottom;
        if(effectItem.left>mainBitmap.getWidth()* .5f){
            left=(mainBitmap.getWidth()* .5f)+((effectItem.left-(mainBitmap.getWidth()* .5f))*effectBitmpaScaleFactor);
        }else {
            left=(mainBitmap.getWidth()* .5f) - (((mainBitmap.getWidth()* .5f)-effectItem.left)*effectBitmpaScaleFactor);
        }
        if(effectItem.right>mainBitmap.getWidth()* .5f){
            right=(mainBitmap.getWidth()* .5f)+((effectItem.right-(mainBitmap.getWidth()* .5f))*effectBitmpaScaleFactor);
        }else {
            right=(mainBitmap.getWidth()* .5f) - (((mainBitmap.getWidth()* .5f)-effectItem.right)*effectBitmpaScaleFactor);
        }
        if(effectItem.top>mainBitmap.getHeight()* .5f){
            top=(mainBitmap.getHeight()* .5f)+((effectItem.top-(mainBitmap.getHeight()* .5f))*effectBitmpaScaleFactor);
        }else {
            top=(mainBitmap.getHeight()* .5f) - (((mainBitmap.getHeight()* .5f)-effectItem.top)*effectBitmpaScaleFactor);
        }
        if(effectItem.bottom>mainBitmap.getHeight()* .5f){
            bottom=(mainBitmap.getHeight()* .5f)+((effectItem.bottom-(mainBitmap.getHeight()* .5f))*effectBitmpaScaleFactor);
        }else {
            bottom=(mainBitmap.getHeight()* .5f) - (((mainBitmap.getHeight()* .5f)-effectItem.bottom)*effectBitmpaScaleFactor);
        }
        customImage.setBound(left,top,right,bottom);
    }
    /**
     * Returns null when the asset cannot be opened or decoded, and callers use the result
     * directly.
     */
    public Bitmap getBitmapFromAsset(String filePath) {
        AssetManager assetManager = context.getAssets();
        InputStream istr;
        Bitmap bitmap = null;
        try {
            istr = assetManager.open(filePath);
            bitmap = BitmapFactory.decodeStream(istr);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
