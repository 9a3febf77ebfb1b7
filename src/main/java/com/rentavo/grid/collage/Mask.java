/*
 * Models one collage cell and draws a photo clipped to its shape. The shape comes from one of
 * three sources: a PNG mask loaded by setName, a polygon of points built by createPath, or a
 * circle set through radius and setScalefactor. Its bounds fix the size of an offscreen cell
 * bitmap. setPhoto creates that bitmap, its canvas and a CustomImage scaled to cover it. drawPhoto
 * repaints the shape, draws the photo into it with SRC_IN and copies the result to the layout
 * canvas centred on cx, cy. The shape and its scale must be set before setPhoto, since setPhoto
 * reads the bounds they leave.
 */
package com.rentavo.grid.collage;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Environment;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class Mask {
    ArrayList<Point> pointArrayList;
    /**
     * Shape outline shifted so the bounding box's top-left corner is the origin, matching the cell
     * bitmap. regionPath holds the same shape in layout coordinates.
     */
    Path path;
    /**
     * PNG mask in template units; drawPhoto scales it and isMaskTouch samples it.
     */
    Bitmap mask;
    Canvas maskCanvas;
    Bitmap maskTransBitmap;
    Bitmap photo;
    Paint paint;
    Paint pathPaint;
    /**
     * bitmapPaint uses SRC_IN, so photo pixels survive only where the shape was already drawn
     * opaque in the cell bitmap.
     */
    Paint bitmapPaint, borderPaint;
    String folderName;
    String name;
    float photoCX, photoCY;
    float photoScaleFactor = 1;
    boolean isFromDevice = false;
    /**
     * Factors that convert template units to layout pixels, set by setScalefactor.
     */
    float maskScaleX = 1, maskScaleY = 1;
    float screenDensity = 1;
    CustomImage customImage;
    float left, right, top, bottom;
    /**
     * A radius of -1 marks a cell that is not a circle.
     */
    float circleX = 0, circleY = 0, radius = -1;
    String type = null;
    Path regionPath;
    /**
     * Centre of the cell in layout coordinates; drawPhoto places the cell bitmap around it.
     */
    float cx, cy;
    boolean isTouched = false;
    /**
     * True until the first setScalefactor on a circle, which converts the template centre. Later
     * calls derive the centre from cx, cy instead.
     */
    boolean isFirst = true;
    Context context;
    boolean hasBackground = false;
    boolean havePhoto=false;

    public Mask(Context context) {
        this.context = context;
        screenDensity = context.getResources().getDisplayMetrics().density;
        paint = new Paint();
        pointArrayList = new ArrayList<>();
        pathPaint = new Paint();
        pathPaint.setAntiAlias(true);
        pathPaint.setColor(Color.BLACK);
        pathPaint.setStyle(Paint.Style.FILL);
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setColor(Color.BLACK);
        bitmapPaint.setStyle(Paint.Style.FILL);
        bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        borderPaint=new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.RED);
        // 3 dp expressed in pixels via the display density.
        borderPaint.setStrokeWidth(3*screenDensity);
    }

    public void setTouched(boolean touched) {
        isTouched = touched;
    }

    public void hasBackground(boolean c){
        hasBackground = c;
    }
    public float getPhotoScaleFactor() {
        return photoScaleFactor;
    }

    /**
     * customImage exists only after setPhoto, so calling this first throws a NullPointerException.
     */
    public void setPhotoScaleFactor(float photoScaleFactor) {
        this.photoScaleFactor = photoScaleFactor;
        customImage.setScalefactor(photoScaleFactor);
    }


    public void setCircleCenter(float circleX, float circleY) {
        this.circleX = circleX;
        this.circleY = circleY;
    }

    public float getRadius() {
        return radius;
    }

    /**
     * The margin is applied as raw pixels, unlike the density-scaled default width.
     */
    public void setMargin(int margin){
        this.borderPaint.setStrokeWidth(margin);
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public String getFolderName() {
        return folderName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getName() {
        return name;
    }

    /**
     * Reads folderName and isFromDevice, so set both first. A missing or undecodable PNG leaves
     * mask null, and drawPhoto then skips it.
     */
    public void setName(String name) {
        this.name = name;
        if (!isFromDevice)
            mask = getBitmapFromAsset("collage/" + folderName + "/" + name + ".png");
        else
            mask = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getResources().getString(R.string.app_folder) + "/.photo_collage/" + folderName + "/" + name + ".png");


    }

    /**
     * Returns null when the asset cannot be opened.
     */
    public Bitmap getBitmapFromAsset(String strName) {
        AssetManager assetManager = context.getAssets();
        Bitmap bitmap = null;
        try {
            InputStream istr = assetManager.open(strName);
            bitmap = BitmapFactory.decodeStream(istr);
            istr.close();
        } catch (IOException e) {
            Log.d("Mask", "MaskBitmap Excep " + e.getMessage());
        }
        return bitmap;
    }


    public float getPhotoCX() {
        return photoCX;
    }

    /**
     * Before the first setPhoto there is no CustomImage, so only the stored value changes.
     */
    public void setPhotoCX(float photoCX) {
        this.photoCX = photoCX;
        if (customImage != null)
            customImage.setCx(photoCX);

    }

    public float getPhotoCY() {
        return photoCY;
    }

    public void setPhotoCY(float photoCY) {
        this.photoCY = photoCY;
        if (customImage != null)
            customImage.setCy(photoCY);
    }

    /**
     * Needs at least one point. Example at scale 1: points (10,10), (30,10) and (30,40) give left
     * 10 and top 10. path then runs from (0,0) through (20,0) to (20,30) and back, while
     * regionPath keeps the original coordinates.
     */
    public void createPath() {
        calculateBound();
        path = new Path();
        path.moveTo(pointArrayList.get(0).x * maskScaleX - left, pointArrayList.get(0).y * maskScaleY - top);
        for (int i = 1; i < pointArrayList.size(); i++) {
            path.lineTo(pointArrayList.get(i).x * maskScaleX - left, pointArrayList.get(i).y * maskScaleY - top);
        }
        path.lineTo(pointArrayList.get(0).x * maskScaleX - left, pointArrayList.get(0).y * maskScaleY - top);
        path.close();
        regionPath = new Path();
        regionPath.moveTo(pointArrayList.get(0).x * maskScaleX, pointArrayList.get(0).y * maskScaleY);
        for (int i = 1; i < pointArrayList.size(); i++) {
            regionPath.lineTo(pointArrayList.get(i).x * maskScaleX, pointArrayList.get(i).y * maskScaleY);
        }
        regionPath.lineTo(pointArrayList.get(0).x * maskScaleX, pointArrayList.get(0).y * maskScaleY);
        regionPath.close();
    }

    public Path getRegionPath() {
        return regionPath;
    }

    /**
     * Bounds are in scaled units. The centre is updated inside the loop, so with a single point cx
     * and cy keep their earlier values.
     */
    public void calculateBound() {
        left = pointArrayList.get(0).x * maskScaleX;
        right = pointArrayList.get(0).x * maskScaleX;
        bottom = pointArrayList.get(0).y * maskScaleY;
        top = pointArrayList.get(0).y * maskScaleY;
        for (int i = 1; i < pointArrayList.size(); i++) {
            Point p = pointArrayList.get(i);
            if (left > p.x * maskScaleX) {
                left = p.x * maskScaleX;
            }
            if (right < p.x * maskScaleX) {
                right = p.x * maskScaleX;
            }
            if (bottom < p.y * maskScaleY) {
                bottom = p.y * maskScaleY;
            }
            if (top > p.y * maskScaleY) {
                top = p.y * maskScaleY;
            }
            cx = (right + left) * 0.5f;
            cy = (bottom + top) * 0.5f;
        }

    }


    public Bitmap getPhoto() {
        return photo;
    }

    /**
     * Needs a non-null photo and bounds at least one pixel wide and high, since createBitmap
     * rejects a zero size. Typed cells already have scaled bounds; a null-type cell multiplies its
     * bounds by the scale here.
     */
    public void setPhoto(Bitmap photo) {
        this.photo = photo;
        if(type!=null)
            maskTransBitmap = Bitmap.createBitmap((int) (right - left), (int) (bottom - top), Bitmap.Config.ARGB_8888);
        else
            maskTransBitmap = Bitmap.createBitmap((int) ((right - left)*maskScaleX), (int) ((bottom - top)*maskScaleY), Bitmap.Config.ARGB_8888);

        maskCanvas = new Canvas(maskTransBitmap);
        setPhotoCX(maskTransBitmap.getWidth() * 0.5f);
        setPhotoCY(maskTransBitmap.getHeight() * 0.5f);
        customImage = new CustomImage(photo, maskTransBitmap.getWidth(), maskTransBitmap.getHeight());
        // Smallest scale at which the photo still covers the whole mask area
        float minScaleFactor=1;
            // Example: cell 200x300 with a portrait photo 400x500. Width gives 0.5, but
            // 500*0.5=250 falls short of 300, so height gives 0.6. At 0.6 the width is
            // 400*0.6=240, which still covers 200.
            if (photo.getHeight() > photo.getWidth()) {
                minScaleFactor = 1.0f * maskTransBitmap.getWidth() / photo.getWidth();
                if (maskTransBitmap.getHeight() > photo.getHeight() * minScaleFactor) {
                    minScaleFactor = 1.0f * maskTransBitmap.getHeight() / photo.getHeight();
                }
            } else {
                minScaleFactor = 1.0f * maskTransBitmap.getHeight() / photo.getHeight();
                if (maskTransBitmap.getWidth() > photo.getWidth() * minScaleFactor) {
                    minScaleFactor = 1.0f * maskTransBitmap.getWidth() / photo.getWidth();
                }
            }

            customImage.setScalefactor(minScaleFactor);
            customImage.setMinScaleFactor(minScaleFactor);
    }

    public boolean isFromDevice() {
        return isFromDevice;
    }

    public void setFromDevice(boolean fromDevice) {
        isFromDevice = fromDevice;
    }

    /**
     * Rescales the cell to the layout. Circle example: a template centre of (100,100) with radius
     * 50, first called at 2,2, gives centre (200,200), bounds 100 to 300 and a box-local centre of
     * (100,100). The circle's radius uses the X scale on both axes, so it stays round.
     */
    public void setScalefactor(float scaleX, float scaleY) {
        // A bitmap cell's centre follows the scale too (its bounds stay in template units).
        if (type == null) {
            cx = cx / maskScaleX * scaleX;
            cy = cy / maskScaleY * scaleY;
        }
        maskScaleX = scaleX;
        maskScaleY = scaleY;
        if (radius != -1 && isFirst) {
            isFirst = false;
            circleX *= maskScaleX;
            circleY *= maskScaleY;
            regionPath = new Path();
            regionPath.addCircle(circleX, circleY, radius * maskScaleX, Path.Direction.CCW);
            cx = circleX;
            cy = circleY;

            left = circleX - radius * maskScaleX;
            right = circleX + radius * maskScaleX;
            top = circleY - radius * maskScaleY;
            bottom = circleY + radius * maskScaleY;
            Log.d("Mask", "left" + left + " right " + right + " top " + top + " bottom " + bottom);
            circleX = circleX - left;
            circleY = circleY - top;
            path = new Path();
            path.addCircle(circleX, circleY, radius * maskScaleX, Path.Direction.CCW);
        } else if (radius != -1) {
            // circleX, circleY are by now the centre within the cell's box; cx, cy the centre
            // at the last scale, whose box was 2*radius scaled wide and high.
            circleX = cx * 2 * radius / (right - left) * maskScaleX;
            // Same rescale on Y. For X, continuing the circle example at a new scale of 3:
            // 200*2*50/200*3 = 300, the template centre of 100 times 3.
            circleY = cy * 2 * radius / (bottom - top) * maskScaleY;
            regionPath = new Path();
            regionPath.addCircle(circleX, circleY, radius * maskScaleX, Path.Direction.CCW);
            cx = circleX;
            cy = circleY;

            left = circleX - radius * maskScaleX;
            right = circleX + radius * maskScaleX;
            top = circleY - radius * maskScaleY;
            bottom = circleY + radius * maskScaleY;
            Log.d("Mask", "left" + left + " right " + right + " top " + top + " bottom " + bottom);
            circleX = circleX - left;
            circleY = circleY - top;
            path = new Path();
            path.addCircle(circleX, circleY, radius * maskScaleX, Path.Direction.CCW);
        }

        // Linear cells rebuild the path and cell bitmap for the new scale, and photo must already
        // be set. Round cells and cells with a null type rebuild only when a photo exists.
        if (type != null) {
            if (path != null && type.equals("linear")) {
                createPath();
                setPhoto(photo);
            } else if (radius != -1 && photo != null)
                setPhoto(photo);

        } else {
            if (photo != null)
                setPhoto(photo);
        }

    }


    /**
     * Draws nothing until setPhoto has created the cell canvas. Each call starts from a cleared
     * bitmap, because SRC_IN keeps photo pixels wherever earlier pixels are opaque, and stale
     * pixels would let the photo spread outside the shape.
     */
    public void drawPhoto(Canvas canvas) {

        if(maskCanvas!=null){
            maskCanvas.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR);
            if (mask != null) {
                maskCanvas.save();
                // The mask stays in template units and is scaled about the cell centre, so it
                // fills the scaled cell.
                maskCanvas.scale(maskScaleX, maskScaleY, maskTransBitmap.getWidth() * 0.5f, maskTransBitmap.getHeight() * 0.5f);
                maskCanvas.drawBitmap(mask, maskTransBitmap.getWidth() * 0.5f - mask.getWidth() * 0.5f, maskTransBitmap.getHeight() * 0.5f - mask.getHeight() * 0.5f, paint);
                maskCanvas.restore();
            }
            if (path != null) {
                maskCanvas.drawPath(path, pathPaint);
            }

            if(customImage!=null){
                maskCanvas.save();
                // Drawn after the shape so SRC_IN clips the photo to it.
                customImage.drawPhoto(maskCanvas,bitmapPaint);
                maskCanvas.restore();
            }

            if(path!=null && isTouched){

            }


            canvas.save();
            // Offset by half the cell so the bitmap is centred on cx, cy.
            canvas.drawBitmap(maskTransBitmap, cx - maskTransBitmap.getWidth() * 0.5f, cy - maskTransBitmap.getHeight() * 0.5f, null);
            canvas.restore();
        }
    }


    /**
     * Points are in template units and must all be added before createPath.
     */
    public void addPoint(Point p) {
        pointArrayList.add(p);
    }

    /**
     * Returns the live list, so changes to it affect later createPath calls.
     */
    public ArrayList<Point> getPointArrayList() {
        return pointArrayList;
    }

    /**
     * Here cx and cy are the touch point and shadow the fields. A point inside the scaled bounds
     * counts only if the mask pixel under it is exactly opaque black, so anti-aliased edges miss.
     * A loaded mask is needed for touches inside the box.
     */
    public boolean isMaskTouch(float cx, float cy) {
       if(left*maskScaleX<cx && cx<right*maskScaleX && top*maskScaleY<cy && bottom*maskScaleY>cy)
       {
           if(mask.getPixel((int)(cx/maskScaleX-left),(int)(cy/maskScaleY-top))== Color.BLACK){
               return true;
           }
       }
       return false;
    }
}
