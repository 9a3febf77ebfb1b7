/*
 * A custom view that draws a string into its own offscreen bitmap and then paints that bitmap
 * centred on the view. init turns the default font size and padding into pixels by screen density
 * and builds the TextPaint. setText makes a new bitmap and canvas sized from the text and a given
 * height. Each onDraw repaints that bitmap through drawTextBitmap before drawing it. The style
 * setters change the paint and call invalidate, so the next onDraw uses the new style. Until
 * setText has run, textBitmap is null and onDraw draws nothing.
 */
package com.rentavo.grid.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

public class CustomTextView extends View {

	/**
	 * Holds the size, colour, typeface and shadow used by drawTextBitmap; the setters below change
	 * it in place.
	 */
	TextPaint textPaint;
	Context context;
	String text;
	/**
	 * Made by this instance's setText, with textCanvas and text.
	 */
	Bitmap textBitmap;
	Canvas textCanvas;
	int screenWidth, screenHeight, textColor=Color.BLACK;
	/**
	 * fontSize and padding start in density-independent units and become pixels in init.
	 */
	float fontSize=70, blur=10f, shadowX=5f, shadowY=5f,padding=10f;
	Typeface typeface;
	
	
	public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomTextView(Context context) {
		super(context);
		init(context);

	}

	int shadowColor=Color.BLACK;

	public void init(Context context) {
		this.context=context;
		
		screenWidth=context.getResources().getDisplayMetrics().widthPixels;
		screenHeight=context.getResources().getDisplayMetrics().heightPixels;
		// density scales the defaults, e.g. 70 at density 2.0 becomes 140 pixels.
		float dens=context.getResources().getDisplayMetrics().density;
		fontSize*=dens;
		padding*=dens;
		textPaint=new TextPaint();
		textPaint.setTextSize(fontSize);
		textPaint.setColor(textColor);
	}
	
	public String getText() {
		return text;
	}

	public void setText(String text, int w, int h) {
		// Width allows 0.65 of the font size per character, e.g. 5 characters at 140 give 455
		// pixels, and at least 1 for empty text; height is half the given height h, so a view not
		// yet laid out can be given its coming size.
		textBitmap=Bitmap.createBitmap(Math.max(1, (int)(fontSize*text.length()*.65f)), (int)(h*.5f), Config.ARGB_8888);
		this.text= text;
		textCanvas=new Canvas(textBitmap);
		invalidate();
	}

	/**
	 * Runs only from onDraw after the null check on textBitmap, so textCanvas is set by then.
	 */
	public void drawTextBitmap(){
		// CLEAR mode wipes every pixel, transparency included, before the new frame is drawn.
		textCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		textCanvas.save();
		textCanvas.drawColor(Color.BLUE);
		// The baseline sits at 80% of the bitmap height, e.g. 240 for a 300-pixel bitmap, so
		// descenders still fit below it.
		textCanvas.drawText(text, 0, textBitmap.getHeight()*.8f, textPaint);
		textCanvas.restore();
	}
	
	
	
	public float getShadowY() {
		return shadowY;
	}
	/**
	 * setShadowLayer replaces the whole shadow, so each shadow setter passes all four current
	 * values again.
	 */
	public void setShadowY(float shadowy) {
		this.shadowY = shadowy;
		textPaint.setShadowLayer(blur, shadowX, shadowY, shadowColor);
		invalidate();
	}
	public int getTextColor() {
		return textColor;
	}
	public void setTextColor(int textColor) {
		this.textColor = textColor;
		textPaint.setColor(textColor);
		invalidate();
	}
	public float getFontSize() {
		return fontSize;
	}
	/**
	 * The bitmap keeps the width worked out in setText; only the paint size changes here.
	 */
	public void setFontSize(float fontSize) {
		this.fontSize = fontSize;
		textPaint.setTextSize(fontSize);
		invalidate();
	}
	public Typeface getTypeface() {
		return typeface;
	}
	public void setTypeface(Typeface typeface) {
		this.typeface = typeface;
		textPaint.setTypeface(typeface);
		invalidate();
	}
	public float getBlur() {
		return blur;
	}
	public void setBlur(float blur) {
		this.blur = blur;
		textPaint.setShadowLayer(blur, shadowX, shadowY, shadowColor);
		invalidate();
	}
	public float getShadowX() {
		return shadowX;
	}
	public void setShadowX(float shadowx) {
		this.shadowX = shadowx;
		textPaint.setShadowLayer(blur, shadowX, shadowY, shadowColor);
		invalidate();
	}

	public void setShadowColor(int color) {
		this.shadowColor = color;
		textPaint.setShadowLayer(blur, shadowX, shadowY, shadowColor);
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (textBitmap != null) {
			drawTextBitmap();
			// Centres the bitmap, e.g. a 1000-wide view and a 455-wide bitmap give a left edge of
			// 272.5.
			canvas.drawBitmap(textBitmap, 0.5f*getWidth()-0.5f*textBitmap.getWidth(), .5f*getHeight()-0.5f*textBitmap.getHeight(), null);
		}
		
	}

}
