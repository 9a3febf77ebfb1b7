/*
 * Builds a photo editing canvas. A background picture is fitted to the display and drawn only
 * while CameraActivity.isGallery is true, and a stack of stickers is drawn over it. Each frame is
 * drawn into one off-screen bitmap the size of the display, which is then copied onto the view.
 * Touches pick the topmost sticker under the finger and bring it to the front, then drag it,
 * rotate and scale it through its rotate handle, or delete it through its cancel handle.
 * removeButtons draws the same scene with every sticker's handles hidden and hands that bitmap to
 * CameraActivity.stickerBitmap.
 */
package com.as.pip.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class CameraCustomView extends View {

    Context context;
    int width;
    int height;
    /**
     * Static, so every instance and FilterActivity share one background picture.
     */
    static Bitmap backgroundBitmap;
    Bitmap orgbitmap, stickerImage;
    float stickerScaleFactor = 1.0F;
    float backgroundScaleFactor = 1.0F;
    /**
     * Draw order is list order, so the last sticker is painted on top and is the first one tested
     * by a touch.
     */
    ArrayList<Sticker> stickerList;
    /**
     * These three flags are set on ACTION_DOWN and all cleared on ACTION_UP. stickerTouching means
     * a drag is in progress, and stickerRotateTouching means the rotate handle is being dragged.
     */
    boolean stickerTouching = false;
    boolean stickerCancelTouching = false;
    boolean stickerRotateTouching = false;
    /**
     * The sticker last chosen by a touch; it stays set after the finger lifts and after a touch
     * that hits nothing.
     */
    Sticker drawSticker;
    /**
     * x and y hold the last finger position used for dragging, and each drag step moves them
     * forward.
     */
    float x, y, moveX, moveY, dx, dy, sc, sd;
    Bitmap transBitmap;
    Canvas newCanvas;
    int rectx, recty;
    float cx = 0.0f, cy = 0.0f, sx, sy;

    public CameraCustomView(Context context) {
        super(context);
        init(context);
    }

    public CameraCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CameraCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);

    }

    /**
     * Sizes come from the display metrics, not the view's measured size, and onSizeChanged does
     * not resize transBitmap, so the off-screen bitmap keeps the display's size.
     */
    void init(Context context) {
        this.context = context;
        width = context.getResources().getDisplayMetrics().widthPixels;
        height = context.getResources().getDisplayMetrics().heightPixels;
        stickerList = new ArrayList<>();
        transBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        newCanvas = new Canvas(transBitmap);
    }

    public void setBackgroundBitmap(Bitmap bitmap) {
        orgbitmap = bitmap;
        backgroundBitmap = bitmap;
        // Fits the whole bitmap to the display. On a 1080x1920 display, a 1000x4000 bitmap gets
        // 1920/4000 = 0.48, and a 3000x4000 bitmap (wider than the display's 9:16) gets
        // 1080/3000 = 0.36, as does a 3000x1000 one. A bitmap of the display's shape takes the
        // width branch.
        if (bitmap.getHeight() * 1f / bitmap.getWidth() > height * 1f / width) {
            backgroundScaleFactor = height * 1.0f / bitmap.getHeight();
        } else {
            backgroundScaleFactor = width * 1.0f / bitmap.getWidth();
        }
        // The background centre is the display centre raised by 100 px; on a 1080x1920 display
        // that is (540, 860).
        cx = width * 0.5f;
        cy = (height * 0.5f) - 100f;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public Bitmap getBackgroundBitmap() {
        return backgroundBitmap;
    }

    /**
     * Only the bitmap changes; drawing still uses the scale worked out for the bitmap given to
     * setBackgroundBitmap, so a replacement of another size is drawn at that old factor.
     */
    public void updateBackgroundBitmap(Bitmap bitmap) {
        backgroundBitmap = bitmap;
        invalidate();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // transBitmap keeps its pixels between frames, so it is cleared to fully transparent
        // first; without this, moved stickers would leave copies at their old positions.
        newCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        canvas.save();
        if (backgroundBitmap != null && CameraActivity.isGallery == true) {
            newCanvas.save();
            // The bitmap is centred on (cx, cy) and then scaled about that point, so its centre
            // stays fixed. At 0.5, a 2000-px-wide bitmap drawn from cx-1000 to cx+1000 ends up
            // spanning cx-500 to cx+500.
            newCanvas.scale(backgroundScaleFactor, backgroundScaleFactor, cx, cy);
            newCanvas.drawBitmap(backgroundBitmap, cx - (backgroundBitmap.getWidth() * 0.5f), cy - (backgroundBitmap.getHeight() * 0.5f), null);
            newCanvas.restore();
        }
        if (stickerList != null) {
            int j, i;
            for (i = 0, j = stickerList.size(); i < j; i++) {
                Log.d("Listsize", " " + stickerList.size());
                stickerList.get(i).onMDraw(newCanvas);
            }
        }
        canvas.drawBitmap(transBitmap, 0, 0, null);
        canvas.restore();

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x = event.getX();
                y = event.getY();
                int j, i;
                j = stickerList.size();
                // Hides the previous selection's handles; the loop turns them back on only for a
                // sticker hit by this touch.
                stickerTouching = false;
                if (drawSticker != null)
                    drawSticker.showButtons = false;

                // Walks from the top of the stack down, so the sticker in front wins where several
                // overlap. The search stops at the first hit, so stickers below it keep their
                // showButtons value.
                for (i = j - 1; i >= 0; i--) {
                    stickerTouching = stickerList.get(i).isTouch(x, y);
                    if (stickerTouching) {
                        drawSticker = stickerList.get(i);
                        stickerList.remove(drawSticker); //Sticker touched removed from list and added again to last so that sticker can be
                        // last index & drawn last.so it will be in top
                        stickerList.add(drawSticker);
                        drawSticker.showButtons = true;
                        break;
                    } else
                        stickerList.get(i).showButtons = false;
                }
                // Handle tests run only when a sticker was hit. After a miss, the rotate and
                // cancel flags keep the false values ACTION_UP left, so nothing is deleted or
                // rotated.
                if (drawSticker != null) {
                    if (stickerTouching) {
                        stickerRotateTouching = drawSticker.isRotateTouch(x, y);
                        stickerCancelTouching = drawSticker.isCancelTouch(x, y);
                    }
                    if (stickerCancelTouching) {
                        stickerTouching = false;
                        stickerList.remove(drawSticker); //Sticker removed from list if touched at delete option
                    }
                    // Clearing stickerTouching keeps ACTION_MOVE from also dragging. The starting
                    // angle is taken from the sticker centre (sx, sy) and the touch point.
                    if (stickerRotateTouching) {
                        stickerTouching = false;
                        drawSticker.setPreangle(drawSticker.rotationAngle(drawSticker.sx, drawSticker.sy, x, y));
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = event.getX();
                moveY = event.getY();
                dx = moveX - x;
                dy = moveY - y;
                // A down at (100, 100) followed by a move to (110, 105) shifts the sticker centre
                // by (10, 5) and makes (110, 105) the new reference, so the next move adds only
                // its own step.
                if (stickerTouching) {
                    sc = moveX - x;
                    sd = moveY - y;
                    drawSticker.sx += sc;
                    drawSticker.sy += sd;
                    x = moveX;
                    y = moveY;
                }
                if (stickerRotateTouching) {
                    stickerTouching = false;
                    drawSticker.setAngle(moveX, moveY);
                    drawSticker.setScale(moveX, moveY);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // The gesture flags reset, but drawSticker and its visible handles remain until
                // the next ACTION_DOWN.
                stickerCancelTouching = false;
                stickerRotateTouching = false;
                stickerTouching = false;
                invalidate();
                break;
            default:
                break;
        }
        // Returning true claims the gesture, which Android requires on ACTION_DOWN to keep sending
        // MOVE and UP events.
        return true;
    }

    public void addSticker(String stickerName, boolean isFromAsset) {
        // Offset is in [0, width - 400): sx adds 200, so the centre stays 200 px inside both side
        // edges, and sy adds half of transBitmap's height. For a 1080-wide display, sx lands in
        // [200, 880).
        rectx = (int) (Math.random() * (width - 400));
        // recty is also drawn from the width, so on a 1080x1920 display sy falls in [960, 1640).
        recty = (int) (Math.random() * (width - 400));
        sx = rectx + 200;
        sy = recty + (transBitmap.getHeight() * 0.5f);
        Log.d("Tag", "sticker image name " + stickerName);
        // Asset names are looked up as drawable resources of this package; otherwise stickerName
        // is read as a file path.
        if (isFromAsset)
            stickerImage = BitmapFactory.decodeResource(context.getResources(), context.getResources().getIdentifier(stickerName, "drawable", context.getPackageName()));
        else
            stickerImage = BitmapFactory.decodeFile(stickerName);

        Log.d("Tag", "sticker image " + stickerImage);

        Sticker sticker = new Sticker(context, stickerImage, sx, sy, stickerScaleFactor);
        stickerList.add(sticker);
        invalidate();
    }

    /**
     * Places a ready-made bitmap with the same random placement as addSticker.
     */
    public void addTextSticker(Bitmap bitmap) {
        rectx = (int) (Math.random() * (width - 400));
        recty = (int) (Math.random() * (width - 400));
        sx = rectx + 200;
        sy = recty + (transBitmap.getHeight() * 0.5f);
        Sticker sticker = new Sticker(context, bitmap, sx, sy, stickerScaleFactor);
        stickerList.add(sticker);
        invalidate();
    }

    /**
     * Redraws the scene into transBitmap the way onDraw does, but clears showButtons on every
     * sticker so no handles appear.
     */
    public void removeButtons() {

        newCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        if (backgroundBitmap != null && CameraActivity.isGallery == true) {
            newCanvas.save();
            newCanvas.scale(backgroundScaleFactor, backgroundScaleFactor, cx, cy);
            newCanvas.drawBitmap(backgroundBitmap, cx - (backgroundBitmap.getWidth() * 0.5f), cy - (backgroundBitmap.getHeight() * 0.5f), null);
            newCanvas.restore();
        }
        for (Sticker sticker : stickerList) {
            sticker.showButtons = false;
            sticker.onMDraw(newCanvas);
        }
        // This assigns a reference, not a copy, so a later onDraw writes into the same bitmap
        // CameraActivity now holds.
        CameraActivity.stickerBitmap = transBitmap;
    }

}
