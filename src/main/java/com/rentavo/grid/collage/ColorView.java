/*
 * Fills the view's width with colour swatches and reports the touched one through
 * LoadColorCallback. onSizeChanged sets the swatch geometry, so nothing is drawn before the first
 * layout, and a listener must be set before any touch.
 */
package com.rentavo.grid.collage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.rentavo.grid.LoadColorCallback;

/**
 * A horizontal strip of equal-width swatches, one per entry of R.array.color_list. selectedIndex
 * holds the selected index, and -1 means none.
 */
public class ColorView extends View {
	Context context;
	Paint rectPaint,selectorPaint;
	
	RectF rect,selectorRect;
	LoadColorCallback loadColorCallback;
	
	/**
	 * Swatch width is the view width over the colour count, for example 300 / 10 = 30.
	 */
	float rectWidth=1;
	int rectHeight=1;
	int selectedIndex=-1;
	String [] colorList;  
	
	public ColorView(Context context) {
		super(context);
		init(context);
	}

	public ColorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public ColorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public void init(Context context){
		this.context=context;
		// Each entry is parsed with Color.parseColor at draw and touch time, so it must be in a
		// form that method accepts, such as "#RRGGBB".
		colorList=context.getResources().getStringArray(R.array.color_list);
    
		rectPaint=new Paint();
		rectPaint.setStyle(Style.FILL);
		
		
		selectorPaint=new Paint();
		selectorPaint.setStrokeWidth(1);
		selectorPaint.setStyle(Style.STROKE);
		selectorPaint.setColor(Color.WHITE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// rect stays null until onSizeChanged has run.
		if(rect!=null){
			for(int i=0;i<colorList.length;i++){
				rect.left=i*rectWidth;
				rect.right=(i+1)*rectWidth;
				rectPaint.setColor(Color.parseColor(colorList[i]));
				canvas.drawRect(rect, rectPaint);
			}

			// Drawn after the swatches so the white outline sits on top.
			if(selectedIndex!=-1){
				selectorRect.left=selectedIndex*rectWidth;
				selectorRect.right=(selectedIndex+1)*rectWidth;
				canvas.drawRect(selectorRect, selectorPaint);
			}
		}
		
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		rect=new RectF(0,0,0,h);
		selectorRect=new RectF(0,0,0,h);
		rectWidth=w*1.0f/colorList.length;
		rectHeight=h;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			isColorTouch(event.getX(),event.getY());
		break;
		case MotionEvent.ACTION_MOVE:
			isColorTouch(event.getX(),event.getY());
		break;
		}
		return(true);
	}
	
	/**
	 * Strict bounds mean a point exactly on an edge, such as x = 60 with 30-wide swatches, matches
	 * nothing. The callback fires on every down or move inside a swatch, even when the selection
	 * does not change.
	 */
	public void isColorTouch(float x,float y){
		for(int i=0;i<colorList.length;i++){
			if(i*rectWidth<x&&x<(i+1)*rectWidth){
				loadColorCallback.onColorLoaded(Color.parseColor(colorList[i]));
				selectedIndex=i;
				invalidate();
			}
		}
	}
	
	public void setListener(LoadColorCallback loadColorCallback){
		this.loadColorCallback=loadColorCallback;
	}

}
