/*
 * Holds one sticker bitmap placed by its centre, with its own scale and accumulated rotation.
 * Drawing rotates and scales the canvas about the centre, and the touch test undoes the rotation
 * before a rectangle check, so both agree on where the sticker is. Moves keep the centre within
 * the size of the bitmap held in FinalActivity.savedBmp.
 */
package com.rentavo.grid.collage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;

import com.jallafen.FinalActivity;

public class CustomSticker 
{
	float cx,cy;		// centre co-ordinates
	private float width,height,scalefactor=1f;	//width and height of image
	private Bitmap photo;			//photo object
	private float angle;			
	private Paint paint=new Paint();
	
	public CustomSticker(Bitmap img,float cx,float cy)
	{
		photo=img;
		this.cx=cx;
		this.cy=cy;
		this.angle=0;
		paint.setAntiAlias(true);
		Log.d("check", "custom sticker is called");
	}
	
	
	public void drawPhoto(Canvas canvas)
	{
		
		if(photo==null)
		{
			Log.d("Collage","photo null");
		}
		
		else
		{
			canvas.save();
			// In canvas order, rotation is applied before scaling. The bitmap is therefore scaled
			// about its centre and then turned about the same point.
			canvas.rotate(angle, cx, cy);
			canvas.scale(scalefactor, scalefactor,cx,cy);
			canvas.drawBitmap(photo, (float) (cx-photo.getWidth()*0.5),
					(float) (cy-photo.getHeight()*0.5), paint);
			canvas.restore();
			Log.d("check", "draw photo is called");
		}
	}
	
	public boolean isTouched(float px,float py)
	{
		return isPointInsideRectangle((int)px, (int)py);
	}
	
	public void displacePosition(float dx,float dy)
	{		
		cx += dx;
		cy += dy;
		Log.d("Csollage", "displace dx "+cx+ " dy "+cy);
		// Each axis that leaves the range from 0 to the saved bitmap's width or height is undone
		// on its own. For example, cx 5 with dx -10 reaches -5 and returns to 5, while cy still
		// moves.
		if(cx < 0)
			cx -= dx;
		if(cy < 0)
			cy -= dy;
 		if(cx > FinalActivity.savedBmp.getWidth())
			cx -= dx;
		if(cy > FinalActivity.savedBmp.getHeight())
			cy -= dy;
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

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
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
		// Steps larger than 20 degrees either way are ignored, and others accumulate: from 10, a
		// step of 25 is dropped and -5 gives 5.
		if(Math.abs(dAngle) > 20)
			return;
		this.angle += dAngle;
		
	}

	public Paint getPaint() {
		return paint;
	}

	public void setPaint(Paint paint) 
	{
		this.paint = paint;
	}
	
	/**
	 * Matches the drawn shape: the point is rotated by minus angle about the centre and checked
	 * against the scaled rectangle, edges included.
	 */
	boolean isPointInsideRectangle( int x, int y) 
	{
		double dCos,dSine;
		dCos=Math.cos(-1*angle*Math.PI/180);
		dSine=Math.sin(-1*angle*Math.PI/180);
		double xRot = cx + (x - cx) * dCos - (y - cy) * dSine;
		double yRot = cy + (x - cx) * dSine + (y - cy) * dCos;

		double left_x = cx - (photo.getWidth() * scalefactor)/2;
		double right_x = cx + (photo.getWidth() * scalefactor)/2;

		double top_y = cy - (photo.getHeight() * scalefactor)/2;
		double bottom_y = cy + (photo.getHeight() * scalefactor)/2;

		if (left_x <= xRot && xRot <= right_x && top_y <= yRot && yRot <= bottom_y) 
		{
			return true;
		} 
		else 
		{
			return false;
		}
	}
	
	public void setOnLongClickListener(View.OnLongClickListener longclick) {
	}
}
