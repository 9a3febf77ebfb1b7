/*
 * An ImageView that sizes itself to keep the aspect ratio of its background, or of a width and
 * height set through setImg_width and setImg_height. onMeasure picks the ratio and fits the view
 * inside the given measure specs. If neither source is set, measuring falls back to the normal
 * ImageView rules. The two buttons from setViews are only stored.
 */
package com.rentavo.grid.collage;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.ImageView;

public class FGImageView extends ImageView {

	float ar;
	Context context;
	float img_width;
	float img_height;
	ImageButton rateButton;
	ImageButton moreButton;

	public FGImageView(Context context) {
		super(context);
		this.context = context;
	}

	public FGImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public FGImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public void setAspectRatio(float aspectRatio) {
		ar=aspectRatio;
		requestLayout();
	}

	/**
	 * Width comes from the spec and height is ceil(width / ar); a taller result is capped at the
	 * spec height and the width is worked back from it. Example: width 1080 with ar 1.5 gives
	 * height 720; with a 600 limit, height becomes 600 and width 900. A spec height of 0 counts as
	 * no limit.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height=0;
		int width =0;
		Drawable background= getBackground();
		if (background != null)
		{
			height = 0;
			// The ratio is taken from the background each pass, so it replaces any value given to
			// setAspectRatio.
			ar=(float)background.getIntrinsicWidth()*1.0f/(float)background.getIntrinsicHeight();
			width = MeasureSpec.getSize(widthMeasureSpec);
			height = (int) Math.ceil(width / ar);
			int maxheight = MeasureSpec.getSize(heightMeasureSpec);
			if (maxheight != 0 && height > maxheight) {
				height = maxheight;
				width = (int) Math.ceil(height * ar);
			}
			
			setMeasuredDimension(width, height);
		}  
		else if(getImg_width()!=0&&getImg_height()!=0){
			height = 0;
			
			ar=(float)getImg_width()*1.0f/(float)getImg_height();
			width = MeasureSpec.getSize(widthMeasureSpec);
			height = (int) Math.ceil(width / ar);
			int maxheight = MeasureSpec.getSize(heightMeasureSpec);
			if (maxheight != 0 && height > maxheight) {
				height = maxheight;
				width = (int) Math.ceil(height * ar);
			}
			setMeasuredDimension(width, height);
			
		} 
		else{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	public float getImg_width() {
		return img_width;
	}

	/**
	 * No layout is requested here; the new size takes effect at the next measure pass.
	 */
	public void setImg_width(float img_width){
		this.img_width = img_width;
	}

	public float getImg_height() {
		return img_height;
	}

	public void setImg_height(float img_height){
		this.img_height = img_height;
	}

	public void setViews(ImageButton rateButton, ImageButton moreButton){
		this.rateButton = rateButton;
		this.moreButton = moreButton;
	}

}
