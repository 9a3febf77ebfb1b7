/*
 * An image button that acts as a one-way switch: a click only turns it on, never off. Its look
 * comes from two background resource ids, which are read from XML attributes together with the
 * starting state, or set through the protected setters. State changes are reported to a listener
 * that each constructor takes by casting the hosting Context to MainViewScreen, so the view must
 * be placed in that activity. The third argument to checkChanged is true for a click and false for
 * a change made from code through setChecked(boolean, View).
 */
package com.mibenex.photo;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;

public class ToggleView extends ImageButton implements OnClickListener {

	/**
	 * checkedResource
	 */
	int checkedres;

	/**
	 * uncheckedResource
	 */
	int uncheckedres;

	public boolean isChecked() {
		return isChecked;
	}

	public CheckChangedListener getCheckChangedListener() {
		return checkChangedListener;
	}

	/**
	 * access to container
	 */
	public void setCheckChangedListener(
			CheckChangedListener checkChangedListener) {
		this.checkChangedListener = checkChangedListener;
	}

	/**
	 * Set to the hosting MainViewScreen by every constructor and replaceable through the setter;
	 * the null checks allow it to be cleared.
	 */
	CheckChangedListener checkChangedListener;

	/**
	 * boolean to show checked or not
	 */
	boolean isChecked = false;

	@Override
	protected void drawableStateChanged() {

		super.drawableStateChanged();

	}

	/**
	 * Without attributes both resource ids stay 0 until the setters run, and
	 * setBackgroundResource(0) removes the background.
	 */
	public ToggleView(Context context) {
		super(context);
		checkChangedListener = (MainViewScreen) context;
		setOnClickListener(this);
	}

	public ToggleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		checkChangedListener = (MainViewScreen) context;
		setOnClickListener(this);		
		loadStateFromAttrs(attrs);
	}

	public ToggleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		checkChangedListener = (MainViewScreen) context;
		setOnClickListener(this);
		loadStateFromAttrs(attrs);
	}

	/**
	 * loads the values attributes from xml
	 * @param attributeSet
	 */
	private void loadStateFromAttrs(AttributeSet attributeSet){
		if(attributeSet != null){
			TypedArray a = null;
			try{
				a = getContext().obtainStyledAttributes(attributeSet,R.styleable.ToggleViewImage);
				// Both images fall back to the launcher icon when the attribute is missing.
				checkedres = a.getResourceId(R.styleable.ToggleViewImage_checkedImage, R.drawable.ic_launcher);
				uncheckedres = a.getResourceId(R.styleable.ToggleViewImage_unCheckedImage, R.drawable.ic_launcher);
				// The starting state only changes the background and does not notify the listener.
				setChecked(a.getBoolean(R.styleable.ToggleViewImage_isChecked, false));
			}finally{
				if(a != null){
					a.recycle();
				}
			}
		}
	}
	
	/**
	 * state changing
	 */
	public void setChecked(boolean checkedState, View v) {
		// Updates the background first, then notifies the listener with false as the third
		// argument, as a change made from code.
		setChecked(checkedState);
		if (checkChangedListener != null) {
			checkChangedListener.checkChanged(v, checkedState, false);
		}

	}

	@Override
	public void onClick(View v) {
		Log.i("tag", "onclick of view" + v);
		// Clicks on an already checked view do nothing, so unchecking only happens from code, such
		// as a container clearing the other views of a group.
		if (!isChecked) {
			isChecked = !isChecked;
			setChecked(isChecked);
			if (checkChangedListener != null) {
				checkChangedListener.checkChanged(v, isChecked, true);
			}
		}		
	}
	
	/**
	 * Changes only the state and background and notifies nobody; the listener hears of changes
	 * only through onClick and setChecked(boolean, View).
	 */
	public void setChecked(boolean ischecked){
		isChecked=ischecked;
		if(isChecked){
			setBackgroundResource(checkedres);
		}
		else{
				setBackgroundResource(uncheckedres);
			}
		}
		
	
	protected void setCheckedres(int checkedres) {
		this.checkedres = checkedres;
	}
	
	protected void setUncheckedres(int uncheckedres) {
		this.uncheckedres = uncheckedres;
	}
	
	
	
}
