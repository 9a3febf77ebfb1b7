/*
 * Holds a photo with a centre, a scale and an angle inside a bounding box taken from an
 * EffectItem. drawPhoto rotates and scales the canvas about the centre and draws the photo centred
 * there. displacePosition moves the centre, then pushes it back so the scaled photo's edges stay
 * on or beyond the box. isPointInsideRectangle hit-tests the rotated, scaled photo.
 */
package com.example.pipcamera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

public class CustomImage {

	private Bitmap photo;

	private float scalefactor = 1.0f;
	private Paint paint = new Paint();
	private float angle;
	public float minScaleFactor =1;
	float pointX;
	float pointY;
	float scaleX;
	float scaleY;
	EffectItem effectItem;

	float cx, cy, parentScaleFactor=1;
	float left, right, top,bottom;

	public CustomImage(Bitmap bitmap, EffectItem effectItem) {
		this.photo = bitmap;
		this.effectItem = effectItem;
		// The centre starts at the middle of the effect box, in the box's own coordinates.
		cx = (effectItem.left+effectItem.right)/2;
		cy = (effectItem.top+effectItem.bottom)/2;

		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);

		left = effectItem.left;
		right = effectItem.right;
		top = effectItem.top;
		bottom = effectItem.bottom;
	}

	public void setScaleFactor(float scaleX, float scaleY)
	{
		this.scaleX=scaleX;
		this.scaleY=scaleY;
		// The bounds are rebuilt from the effect box on each call (for example, left 100 with
		// scaleX 1.5 gives 150), while cx and cy are scaled from their current values.
		cx*=scaleX;
		cy*=scaleY;
		left= effectItem.left*scaleX;
		right= effectItem.right*scaleX;
		top=effectItem.top*scaleY;
		bottom = effectItem.bottom*scaleY;
	}

	public void setBound(float left, float top, float right, float bottom) {

		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;

		this.cx = (left + right) * 0.5f;
		this.cy = (top + bottom) * 0.5f;
	}

	public void drawPhoto(Canvas canvas) {
		if (photo != null) {
			canvas.save();
			canvas.rotate(angle, cx, cy);
			canvas.scale(scalefactor, scalefactor, cx, cy);
			// The bitmap's top-left corner is placed half its unscaled size before the centre, and
			// the canvas scale about (cx, cy) then stretches it evenly; a photo 400 wide at cx 300
			// spans 0..600 at scale 1.5.
			pointX = cx - (photo.getWidth() * 0.5f);
			pointY = cy - (photo.getHeight() * 0.5f);
			canvas.drawBitmap(photo, pointX, pointY, paint);
			canvas.restore();
			Log.d("check", "cx: " + cx + " cy: " + cy);
		}
	}

	public void setMinScaleFactor(float f)
	{
		minScaleFactor = f;
	}

	public boolean isTouched(float x, float y) {
		// The coordinates are truncated to int before the test.
		return isPointInsideRectangle((int) x, (int) y);
	}

	public void displacePosition(float offX, float offY) {
		cx += offX;
		cy += offY;
		// Keep the scaled photo's edges outside the bounds so no gap shows
		if(cx-0.5*photo.getWidth()*scalefactor >= left)
		{
			// A left edge at or inside the box is moved back so it meets left; for example, with
			// left 0 and a photo 400 wide at 1.5 (half-width 300), cx 350 becomes 300.
			cx= (float) (left+0.5*photo.getWidth()*scalefactor);
		}
		if(cx+0.5*photo.getWidth()*scalefactor <= right)
		{
			// This works out to cx = right minus the half-width. When the scaled photo is narrower
			// than the box, both checks fire and this one, applied last, wins; the same holds
			// vertically.
			cx = (float) (cx+ (right-cx- 0.5*photo.getWidth()*scalefactor));
		}
		if(cy-0.5*photo.getHeight()*scalefactor >=top)
		{
			cy= (float) (top+0.5*photo.getHeight()*scalefactor);
		}
		if(cy+0.5*photo.getHeight()*scalefactor <= bottom)
		{
			cy = (float) (cy+ (bottom-cy- 0.5*photo.getHeight()*scalefactor));
		}
		Log.d("check", "cx: " + cx + " cy: " + cy);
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
		// Steps larger than 20 degrees in magnitude are ignored, and smaller ones accumulate.
		if (Math.abs(dAngle) > 20)
			return;
		angle += dAngle;
	}
	public Paint getPaint() {
		return paint;
	}
	public void setPaint(Paint paint) {
		this.paint = paint;
	}

	/**
	 * Rotates the point by the negative angle about the centre into the photo's unrotated frame,
	 * then tests it against the scaled photo's axis-aligned rectangle, edges included.
	 */
	public boolean isPointInsideRectangle(float x, float y) {
		// Rotate the point coordinates in the opposite direction of the
		// rectangle's angle
		double rotatedX = Math.cos(-angle * Math.PI / 180)
				* (x - cx)
				- Math.sin(-angle * Math.PI / 180) * (y - cy)
				+ cx;
		double rotatedY = Math.sin(-angle * Math.PI / 180)
				* (x - cx)
				+ Math.cos(-angle * Math.PI / 180) * (y - cy)
				+ cy;

		// Check if the rotated point lies within the bounds of the rectangle
		double leftX = cx - photo.getWidth() *scalefactor/ 2.0f;
		double rightX = cx + photo.getWidth() * scalefactor/ 2.0f;
		double topY = cy - photo.getHeight() *scalefactor / 2.0f;
		double bottomY = cy + photo.getHeight() *scalefactor/ 2.0f;

		if (leftX <= rotatedX && rotatedX <= rightX && topY <= rotatedY
				&& rotatedY <= bottomY) {
			return true;
		} else {
			return false;
		}
	}

	public void setParentScaleFactor(float probableScaleFactor)
	{
		parentScaleFactor= probableScaleFactor;
	}
}
