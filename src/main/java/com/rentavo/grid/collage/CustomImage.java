/*
 * Holds one photo positioned by its centre inside a parent area of known pixel size, scaled so
 * that it covers that area. Drawing scales the canvas about the centre. Drags that would open a
 * gap are dropped, while scale changes and parent growth shift the centre to close gaps. The angle
 * affects only the touch test. The parent size must be stored before the fit is computed, and
 * every constructor and the reset do so in that order.
 */
package com.rentavo.grid.collage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

public class CustomImage 
{
	float cx,cy;		// centre co-ordinates
	Bitmap org;
	private float width,height,scalefactor=1f;	//width and height of image
	private Bitmap photo;			//photo object
	private float angle;			
	private Paint paint=new Paint();
	boolean isPotrait=false;
	/**
	 * Exclusive upper bound for setScalefactor. The second constructor sets it to 1.5 times the
	 * parent-to-photo width ratio, so a parent of 300 and a photo of 600 give 0.75.
	 */
	float maxScaleFactor=2f;
	/**
	 * Lower bound for editScalefactor. It is 0 until setMinScaleFactor is called, and that call
	 * also refits the scale, dropping any zoom.
	 */
	float minScaleFactor;
	int parentWidth,parentHeight;
	
	public CustomImage(Bitmap img,int width,int height)
	{
		photo=img;
		org=img;
		cx=width/2;
		cy=height/2;
		paint.setAntiAlias(true);
		parentWidth=width;
		parentHeight=height;
		calculateScaleFactor();
	    Log.d("Collage","width "+width+" height "+height);
	}
	
	public CustomImage(Bitmap img,int parentWidth,int parentHeight,float w,float h)
	{
		photo=img;
		org=img;
		cx=w;
		cy=h;
		paint.setAntiAlias(true);
		this.parentWidth=parentWidth;
		this.parentHeight=parentHeight;
		maxScaleFactor=1.5f*parentWidth/img.getWidth();
		calculateScaleFactor();
	    Log.d("Collage","width "+parentWidth+" height "+parentHeight);
	}
	
	public void resetCustomImage(int width,int height)
	{
		cx=width/2;
		cy=height/2;
		paint.setAntiAlias(true);
		parentWidth=width;
		parentHeight=height;
		calculateScaleFactor();
	    
	}
	
	/**
	 * Only growth is applied. On growth the centre shifts so the scaled photo reaches the new
	 * edge.
	 */
	public void setParentWidth(int width)
	{
		if(width>parentWidth)
		{
			parentWidth=width;
			checkScaleBound(scalefactor);
		}
	}
	
	public void setParentHeight(int height)
	{
		if(height>parentHeight)
		{
			parentHeight=height;
			checkScaleBound(scalefactor);
		}
	}
	
	public float getMinScaleFactor() {
		return minScaleFactor;
	}

	public void setMinScaleFactor(float minScaleFactor) {
		this.minScaleFactor = minScaleFactor;
		calculateScaleFactor();
	}

	public Bitmap getOriginalBitmap() {
		return org;
	}

	public void setOrg(Bitmap org) {
		this.org = org;
	}

	public void calculateScaleFactor()
	{
		/*
		 * calculate scalefactor so that on 1st drawing image can cover the thumbnail suitably
		 */
		if(parentHeight>parentHeight) 
		{
			scalefactor=parentWidth*1f/photo.getWidth();
			if(scalefactor*photo.getHeight()<parentHeight)
			{
				scalefactor=(parentHeight*1f/photo.getHeight());
				isPotrait=false;
			}
		}
		else
		{
			// Fit the height first, then fit the width instead if the scaled width falls short.
			// Parent 400x300 and photo 400x800: 300/800 gives a width of 150, below 400, so the
			// factor becomes 1 and the height of 800 still covers 300.
			scalefactor=(parentHeight*1f/photo.getHeight());
			if(scalefactor*photo.getWidth()<parentWidth)
			{
				scalefactor=parentWidth*1f/photo.getWidth();
				isPotrait=true;
			}
		}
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
			// Scaling about the centre keeps that point fixed. The bitmap is therefore placed
			// centred in unscaled units and shows at photo size times scalefactor.
			canvas.scale(scalefactor, scalefactor,cx,cy);
			canvas.drawBitmap(photo, cx-photo.getWidth()*0.5f,
					cy-photo.getHeight()*0.5f, null);
			canvas.restore();
			Log.d("Collage","photo not null"+scalefactor+" cx "+cx+" cy "+cy);
		}
	}
	public void drawPhoto(Canvas canvas,Paint paint)
	{
		if(photo==null)
		{
			Log.d("Collage","photo null");
		}
		else
		{
			canvas.save();
			canvas.scale(scalefactor, scalefactor,cx,cy);
			canvas.drawBitmap(photo, cx-photo.getWidth()*0.5f,
					cy-photo.getHeight()*0.5f, paint);
			canvas.restore();
			Log.d("Collage","photo not null"+scalefactor+" cx "+cx+" cy "+cy);
		}
	}
	
	boolean isTouched(float px,float py)
	{
		return  isPointInsideRectangle((int)px, (int)py);
	}
	
	/**
	 * An axis whose move would leave a gap at either parent edge is dropped whole. Parent width
	 * 400, half-width 250 at scale 2.5, cx 200: dx 60 puts the left edge at 10, so dx becomes 0.
	 * dx 40 leaves the left edge at -10 and the right at 490, so the move is applied.
	 */
	void displacePosition(float dx,float dy)
	{
		float tmp_cx = cx+dx-photo.getWidth()*0.5f*scalefactor;
		float tmp_cy = cy+dy-photo.getHeight()*0.5f*scalefactor;
		float tmp_cx2 = cx+dx+photo.getWidth()*0.5f*scalefactor;
		float tmp_cy2 = cy+dy+photo.getHeight()*0.5f*scalefactor;
		if(tmp_cx>0 || tmp_cx2<parentWidth)
			dx=0f;
		if(tmp_cy>0 || tmp_cy2<parentHeight)
			dy=0f;
		cx+= dx;
		cy +=dy;
	}
	
	/**
	 * Edges are measured once at the given scale. A left or top gap then moves the centre back by
	 * the gap, and a right or bottom gap moves it forward.
	 */
	public void checkScaleBound(float scale){
		float tmp_cx = cx-photo.getWidth()*0.5f*scale;
		float tmp_cy = cy-photo.getHeight()*0.5f*scale;
		float tmp_cx2 = cx+photo.getWidth()*0.5f*scale;
		float tmp_cy2 = cy+photo.getHeight()*0.5f*scale;
		if(tmp_cx>0) 
			cx-=tmp_cx;
		if(tmp_cx2<parentWidth) 
			cx=cx+parentWidth-tmp_cx2;
		if(tmp_cy>0)
			cy-=tmp_cy;
		if(tmp_cy2<parentHeight) 
			cy=cy+parentHeight-tmp_cy2;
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

	/**
	 * The value is applied as an offset through displacePosition, so it is clamped like a drag.
	 */
	public void setCx(float cx) {
		this.displacePosition(cx,0);
	}

	public float getCy() {
		return cy;
	}

	public void setCy(float cy) {
		this.displacePosition(0,cy);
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

	/**
	 * Values at or above maxScaleFactor are ignored, and an accepted value re-centres the photo
	 * for its new size.
	 */
	public void setScalefactor(float scalefactor) {
		if(scalefactor<maxScaleFactor)
		{
			
				this.scalefactor = scalefactor;
				checkScaleBound(this.scalefactor);
		
		} 
		
	}
	
	/**
	 * Applies the delta only if the result is not below minScaleFactor, but re-centres either way.
	 */
	public void editScalefactor(float delta)
	{
		if(minScaleFactor<=scalefactor+delta)
		{
				scalefactor+=delta;
		}
		checkScaleBound(scalefactor);
	}

	public float getAngle() {
		return angle;
	}

	/**
	 * Accumulates: the argument is added to the stored angle.
	 */
	public void setAngle(float dAngle) {
		Log.d("angle", "Angle "+dAngle);
		
			angle += dAngle;
	}

	public Paint getPaint() {
		return paint;
	}

	public void setPaint(Paint paint) 
	{
		this.paint = paint;
	}
	/**
	 * Rotates the touch point by minus angle about the centre, then tests it against the scaled,
	 * unrotated rectangle, edges included.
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
	
	public void shadowEffect(Paint effectPaint)
	{
		this.paint=effectPaint;
	}
}
