/*
 * A view that shows one collage cell: a rounded clip holding a CustomImage, or a grey placeholder
 * with an add-image icon while none is set. Touches feed a pinch detector that changes the image's
 * zoom and single-finger moves that pan it, with a re-clamp on release. A callback is told of each
 * press. Layout passes reapply margins chosen by a digit attribute and refresh the image's minimum
 * scale and parent size. An optional blurred shadow shrinks the clip so the photo sits inside it.
 */
package com.rentavo.grid.collage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

@SuppressLint({ "NewApi", "NewApi" })
public class CustomImageView extends View{
	public static int image_touched = -1;
	public CustomImage customImage;
	Bitmap addimgbitmap,bitmapbg;
	public char type;
	float scaleValue = 1.0f;
	ScaleGestureDetector mScaleDetector;
	Paint paint = new Paint();
	RectF rectF,shadowRectF;
	float initX;
	float initY;
	float preAngle;
	Paint bgPaint,shadowPaint;
	int rounded;
	Path roundedPath, shadowPath,shadowRoundPath;
	boolean shadow = false;
	// Holds one 0 or 1 per side, in left, top, right, bottom order. On measure each margin is
	// multiplied by its entry, so 0 removes that margin.
	int[] marginFlag = {1,1,1,1};
	float screenDensity = 1f;
	// Shadow stroke width and blur radius in pixels, recomputed from density in the attribute
	// constructor: at density 2, 20dp gives 40 and the blur 16.
	int blurWidth =1;
	float blurFactor = 1f, minScaleFactor=1f, scaleLimitY = 1f;
	TouchCallback touchCallback;
	AttributeSet attributeSet;
	public CustomImageView(Context context) {
		super(context);
		this.mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureListener());
		init();
	}
	public CustomImageView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		this.mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureListener());
		this.attributeSet = attributeSet;
		// The marginFlag attribute is read as four decimal digits, last digit first: 1011 yields
		// left 1, top 0, right 1, bottom 1.
		array = this.getContext().obtainStyledAttributes(attributeSet,R.styleable.CustomImageView);
		int mFlag = array.getInt(R.styleable.CustomImageView_marginFlag, 0);
		marginFlag[3] = mFlag%10;
		mFlag = mFlag/10;
		marginFlag[2] = mFlag%10;
		mFlag = mFlag/10;
		marginFlag[1] = mFlag%10;
		mFlag = mFlag/10;
		marginFlag[0] = mFlag%10;
		screenDensity = context.getResources().getDisplayMetrics().density;
		blurWidth = (int)(20*screenDensity);
		blurFactor = blurWidth*0.4f;
		init();
	}
	void setOnTouchCallback(TouchCallback touchCallback){
		this.touchCallback = touchCallback;
	}
	private void init() 
	{
		shadowPath = new Path();
		addimgbitmap=BitmapFactory.decodeResource(getResources(), R.drawable.addimage_back);
		bgPaint = new Paint();
		shadowPaint = new Paint();
		shadowPaint.setColor(Color.BLACK);
	    shadowPaint.setStyle(Paint.Style.STROKE);
	    shadowPaint.setMaskFilter(new BlurMaskFilter(blurFactor,BlurMaskFilter.Blur.OUTER));
	    shadowPaint.setStrokeWidth(blurWidth);
		paint.setColor(Color.RED);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(5);
		paint.setAntiAlias(true);
		// BlurMaskFilter is not drawn under hardware acceleration, so the shadow needs a software
		// layer.
		if(Build.VERSION.SDK_INT > 9)
			setLayerType(View.LAYER_TYPE_SOFTWARE , null);
		Log.d("check", "CustomImageView init "+blurFactor +" radius "+blurWidth);
		// The size is still zero here, so onSizeChanged rebuilds the rounded paths at the real
		// size.
		setRounded(10);
	}

	
	
	// Rebuilds the clip paths at the new size: the full rectangle without a shadow, and a
	// rectangle inset by the blur radius with one.
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if(w != oldw || h != oldh)
		{
			roundedPath = new Path();
			shadowRoundPath = new Path();
			roundedPath.addRoundRect(new RectF(0,0,w,h),rounded,rounded,Path.Direction.CW);
			shadowRoundPath.addRoundRect(new RectF(blurFactor,blurFactor,w-blurFactor,h-blurFactor),rounded,rounded,Path.Direction.CW);
			shadowPath.addRoundRect(new RectF(blurWidth, blurWidth, w-blurWidth, h-blurWidth),rounded, rounded, Path.Direction.CW);
			shadowRectF = new RectF(blurWidth, blurWidth,getWidth()-blurWidth,getHeight()-blurWidth);
		}
	}
	public int getRounded() {
		return rounded;
	}

	public void setRounded(int rounded) {
		this.rounded = rounded;
		roundedPath = new Path();
		shadowRoundPath = new Path();
		shadowRoundPath.addRoundRect(new RectF(blurFactor,blurFactor,getWidth()-blurFactor,getHeight()-blurFactor),rounded,rounded,Path.Direction.CW);
		roundedPath.addRoundRect(new RectF(0,0,getWidth(),getHeight()),rounded,rounded,Path.Direction.CW);
		shadowRectF = new RectF(blurWidth, blurWidth,getWidth()-blurWidth,getHeight()-blurWidth);
		shadowPath.addRoundRect(new RectF(blurWidth, blurWidth, getWidth()-blurWidth, getHeight()-blurWidth),rounded, rounded, Path.Direction.CW);
	}
	
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) 
	{
			canvas.drawColor(Color.TRANSPARENT);
			super.onDraw(canvas);
			// The shadow stroke is drawn before clipping so the clip does not cut it off. Clipping
			// happens before the photo is drawn so the photo's corners are rounded.
			if(shadow)
				canvas.drawRoundRect(shadowRectF, rounded-blurFactor, rounded-blurFactor, shadowPaint);
			if(shadow)
				canvas.clipPath(shadowRoundPath);
				else
			canvas.clipPath(roundedPath);
			if(customImage!=null)
				customImage.drawPhoto(canvas);
			else
			{ 
				canvas.drawColor(Color.parseColor("#FFD4D3D4"));
				canvas.drawBitmap(addimgbitmap, getWidth()/2-addimgbitmap.getWidth()/2, getHeight()/2-addimgbitmap.getHeight()/2, null);
			}
			// The red outline follows the same edge as the active clip.
			if(selected)
			{
				if(shadow)
					rectF = new RectF(blurFactor,blurFactor,getWidth()-blurFactor,getHeight()-blurFactor);
				else 
					rectF = new RectF(0,0,getWidth(),getHeight());
				canvas.drawRoundRect(rectF, rounded,rounded, paint);
			}
	}
	
		public void setShadow(boolean shadow){
			this.shadow = shadow;
			invalidate();
		}

	boolean selected = false;
	int selectedPhoto = -1;



	void addImage(Bitmap img)
	{
		customImage=new CustomImage(img,getWidth(),getHeight());
		// The smallest scale that still covers the view: a 300x300 view and a 600x400 image give
		// max(0.5, 0.75) = 0.75.
		minScaleFactor = Math.max(getWidth()*1f/img.getWidth(), getHeight()*1f/img.getHeight());
		customImage.setMinScaleFactor(minScaleFactor);
		invalidate();
	}
	
	public void resetImage(){
		customImage.resetCustomImage(getWidth(),getHeight());
		minScaleFactor = Math.max(getWidth()*1f/customImage.getPhoto().getWidth(), getHeight()*1f/customImage.getPhoto().getHeight());
		customImage.setMinScaleFactor(minScaleFactor);
		invalidate();
	}
	
	TypedArray array;
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {	
		// getWidth and getHeight below report the last layout, not this measurement.
		// setParentWidth and setParentHeight only grow the stored size.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMarginsWithoutShadow();

		if(customImage!=null){
			minScaleFactor = Math.max(getWidth()*1f/customImage.getPhoto().getWidth(), getHeight()*1f/customImage.getPhoto().getHeight());
			customImage.setMinScaleFactor(minScaleFactor);
			customImage.setParentWidth(getWidth());
			customImage.setParentHeight(getHeight());
			invalidate();
		}
	}
	// Each call multiplies the current margins by the flags. With flags of 0 or 1, repeated calls
	// give the same result.
	private void setMarginsWithoutShadow() {
		if (getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) getLayoutParams();
			int left = p.leftMargin*marginFlag[0];
			int top = p.topMargin*marginFlag[1];
			int right = p.rightMargin*marginFlag[2];
			int bottom = p.bottomMargin*marginFlag[3];
			p.setMargins(left, top, right, bottom);
			if(customImage!=null)
				customImage.checkScaleBound(customImage.getScalefactor());
			requestLayout();
		}
	}
	
	private class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener 
	{
		@Override
		public boolean onScale(ScaleGestureDetector detector) 
		{
			// The zoom accumulates across gestures in scaleValue and is held within 0.2 to 5. It
			// reaches the image only if it is not below minScaleFactor, and setScalefactor rejects
			// it at or above the image's maximum. From 1.0, a step of 1.1 gives 1.1.
			scaleValue *= detector.getScaleFactor();
			scaleValue =  Math.max(0.2f, Math.min(scaleValue, 5.0f));
			Log.d("Collage","scaleValue "+scaleValue);
			if(customImage!=null && minScaleFactor<=scaleValue)
				customImage.setScalefactor(scaleValue);
			invalidate();
			return true;
		}
	}

	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		Log.d("image", "On touch event called");
			// The detector sees every event first, and the press callback fires even when no image
			// is set.
			mScaleDetector.onTouchEvent(event);
			if(event.getAction() == MotionEvent.ACTION_DOWN && touchCallback!= null){
				touchCallback.onTouch(this);
			}
			if(customImage!=null)
			{
				switch (event.getAction()) 
				{
				case MotionEvent.ACTION_DOWN: 
				{
					if(event.getPointerCount() < 2){
						Log.d("image", "On touch ACTION_DOWN called");
						initX = event.getX();
						initY = event.getY();
						selectedPhoto =1;
					}
				}
			
				break;


		
			case MotionEvent.ACTION_MOVE: 
				if(event.getPointerCount() < 2){
					Log.d("image", "On touch displacePosition  called");
					// Pans by the change since the previous event. The last position is updated
					// even during multi-finger moves, so the pan does not jump when one finger
					// remains.
					customImage.displacePosition(event.getX() - initX,event.getY() - initY);
				}
				invalidate();
				initX = event.getX();
				initY = event.getY();
				break;
			case MotionEvent.ACTION_UP: 
				Log.d("image", "On touch rotation  called");
				// Re-clamps at the end of the gesture so that a zoom which left a gap is covered
				// again.
				customImage.checkScaleBound(customImage.getScalefactor());
				invalidate();
				break;
			}
		}
		else
		{
			Log.d("image", "customImage is null");
		}
		
		// Consuming every event keeps later moves and the release coming to this view.
		return true;
	}
	
	public void flip()
	{
		Bitmap src = customImage.getPhoto();
		Matrix matrix = new Matrix();
		// 'v' mirrors top to bottom and 'h' mirrors left to right. Any other type leaves the photo
		// unchanged.
		if(type == 'v')
			matrix.preScale(1.0f, -1.0f);
		else if(type == 'h') {
			matrix.preScale(-1.0f, 1.0f);
		} 
		// Mirroring keeps the size, so the copy has the source's width and height.
		Bitmap dst = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
		customImage.setPhoto(dst);
		invalidate();
		// The source bitmap is recycled only after the flipped copy has been installed, and only
		// when it is not that copy: an unchanged immutable photo comes back as itself.
		if (dst != src)
			src.recycle();
		System.gc();
	}
	
}
