/*
 * Holds a rendered text bitmap together with its box edges, centre, scale factor and selection
 * flag. drawPhoto draws the bitmap centred on (centerX, centerY), scaled about that centre, with a
 * red stroke border. When the sticker is selected, it also draws a delete icon on the top-left
 * corner and an edit icon on the bottom-right corner. The three hit tests use the same centre and
 * scaled half-sizes, so a touch can be told apart as body, delete or edit. setTextBitmap must be
 * called before drawPhoto or any hit test, since they all read the bitmap's size.
 */
package com.example.pipcamera.mag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import resource.reslib.R;

public class TextBitmap {
    Bitmap textBitmap;
    String text;
    String textColor;
    int textSize;
    /**
     * Each edge setter recomputes the centre from the new edge and the stored opposite edge, so
     * the centre is only right once both edges of an axis are set.
     */
    float left = 0, right = 0, top = 0, bottom = 0;
    float centerX = 0, centerY = 0;
    float scaleFactor = 1;
    Typeface typeface = null;
    boolean isSelected = false;

    Bitmap delete, edit;
    Paint paint;

    /**
     * Loads the two corner icons and a 3-pixel red stroke paint used for the border; text, colour,
     * size and typeface are stored but drawPhoto does not read them.
     */
    public TextBitmap(Context context) {
        delete = BitmapFactory.decodeResource(context.getResources(), R.drawable.mag_del);
        edit = BitmapFactory.decodeResource(context.getResources(), R.drawable.mag_edit);
        paint = new Paint();
        paint.setColor(Color.parseColor("#e57373"));
        paint.setStrokeWidth(3);
        paint.setStyle(Paint.Style.STROKE);

    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }


    public float getLeft() {
        return left;
    }

    public void setLeft(float left) {
        // Uses the incoming left and the current right: with right 300, setLeft(100) gives centerX
        // 200.
        centerX = (right + left) * .5f;
        this.left = left;

    }

    public float getRight() {
        return right;
    }

    public void setRight(float right) {
        centerX = (left + right) * .5f;
        this.right = right;

    }

    public float getTop() {
        return top;
    }

    public void setTop(float top) {

        centerY = (bottom + top) * .5f;
        this.top = top;
    }

    public float getBottom() {
        return bottom;
    }

    public void setBottom(float bottom) {
        centerY = (top + bottom) * .5f;
        this.bottom = bottom;
    }

    /**
     * Unlike setScaleFactor(float), this rescales the stored coordinates per axis and leaves
     * scaleFactor alone; x = 2 moves centerX from 150 to 300.
     */
    public void setScaleFactor(float x, float y) {
        centerX = centerX * x;
        centerY = centerY * y;
        left = left * x;
        right = right * x;
        top = top * y;
        bottom = bottom * y;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public int getTextSize() {
        return textSize;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Bitmap getTextBitmap() {
        return textBitmap;
    }

    public void setTextBitmap(Bitmap textBitmap) {
        this.textBitmap = textBitmap;
    }

    public void drawPhoto(Canvas canvas) {
        canvas.save();
        // Scaling about the centre makes the sticker grow in place; the save/restore pair keeps
        // the scale from reaching later drawing on this canvas.
        canvas.scale(scaleFactor, scaleFactor, getCenterX(), getCenterY());
        canvas.drawBitmap(textBitmap, getCenterX() - textBitmap.getWidth() * 0.5f, getCenterY() - textBitmap.getHeight() * 0.5f, null);

        // The border uses unscaled sizes, but it is drawn inside the scaled canvas, so it scales
        // with the bitmap.
        canvas.drawRect(getCenterX() - textBitmap.getWidth() * 0.5f, getCenterY() - textBitmap.getHeight() * 0.5f, getCenterX() + textBitmap.getWidth() * 0.5f, getCenterY() + textBitmap.getHeight() * 0.5f, paint);
        if (isSelected) {
            // Each icon is centred on its corner by offsetting half its own size.
            canvas.drawBitmap(delete, getCenterX() - textBitmap.getWidth() * 0.5f - delete.getWidth() * 0.5f, getCenterY() - textBitmap.getHeight() * 0.5f - delete.getHeight() * 0.5f, null);
            canvas.drawBitmap(edit, getCenterX() + textBitmap.getWidth() * 0.5f - edit.getWidth() * 0.5f, getCenterY() + textBitmap.getHeight() * 0.5f - edit.getHeight() * 0.5f, null);
        }
        canvas.restore();
    }

    /**
     * Measured from the stored edges, not from textBitmap, so it can differ from the drawn size.
     */
    public float getTextBitmapWidth() {
        return right - left;
    }

    public float getTextBitmapHeight() {
        return bottom - top;
    }

    public float getCenterX() {

        return centerX;
    }

    /**
     * Sets the centre directly; left and right are not updated.
     */
    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    public boolean isTextStickerTouch(float xPosition, float yPosition) {

        float minX, minY, maxX, maxY;

        // The box is the bitmap size times scaleFactor around the centre, matching the scaled
        // drawing. A 200-wide bitmap at scale 1.5 centred at 500 accepts x in (350, 650), edges
        // excluded.
        minX = getCenterX() - textBitmap.getWidth() * 0.5f * scaleFactor;
        minY = getCenterY() - textBitmap.getHeight() * 0.5f * scaleFactor;

        maxX = getCenterX() + textBitmap.getWidth() * 0.5f * scaleFactor;
        maxY = getCenterY() + textBitmap.getHeight() * 0.5f * scaleFactor;

        if (xPosition > minX && xPosition < maxX && yPosition > minY && yPosition < maxY)
            return true;
        else
            return false;
    }

    public boolean isDeleteTouch(float xPosition, float yPosition) {
        // top left delete
        float minX, minY, maxX, maxY;

        // The hit square is the delete icon's own size, unscaled, centred on the scaled top-left
        // corner.
        minX = getCenterX() - textBitmap.getWidth() * 0.5f * scaleFactor - delete.getWidth() * 0.5f;
        minY = getCenterY() - textBitmap.getHeight() * 0.5f * scaleFactor - delete.getHeight() * 0.5f;

        maxX = getCenterX() - textBitmap.getWidth() * 0.5f * scaleFactor + delete.getWidth() * 0.5f;
        maxY = getCenterY() - textBitmap.getHeight() * 0.5f * scaleFactor + delete.getHeight() * 0.5f;

        if (xPosition > minX && xPosition < maxX && yPosition > minY && yPosition < maxY)
            return true;
        else
            return false;
    }

    public boolean isEditTouch(float xPosition, float yPosition) {
        // bottom right edit
        float minX, minY, maxX, maxY;

        // Same test for the edit icon, centred on the scaled bottom-right corner.
        minX = getCenterX() + textBitmap.getWidth() * 0.5f * scaleFactor - edit.getWidth() * 0.5f;
        minY = getCenterY() + textBitmap.getHeight() * 0.5f * scaleFactor - edit.getHeight() * 0.5f;

        maxX = getCenterX() + textBitmap.getWidth() * 0.5f * scaleFactor + edit.getWidth() * 0.5f;
        maxY = getCenterY() + textBitmap.getHeight() * 0.5f * scaleFactor + edit.getHeight() * 0.5f;

        if (xPosition > minX && xPosition < maxX && yPosition > minY && yPosition < maxY)
            return true;
        else
            return false;
    }
}
