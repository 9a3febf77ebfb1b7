/*
 * LinearLayout that records a single checked id and sets each ToggleView child's state from it;
 * children of other types are left alone and are not counted.
 */
package com.mibenex.photo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of ToggleViews of which one at most is checked, like a radio group. getCheckedId gives
 * View.NO_ID until one is chosen.
 */
public class GroupView extends LinearLayout {

	int checkedId = View.NO_ID;

	public GroupView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getCheckedId() {
		return checkedId;
	}

	/**
	 * Checks the toggle with this id and unchecks the others, without telling the listener.
	 */
	public void setCheckedId(int id) {
		checkedId = id;
		// If no toggle has this id, all of them end up unchecked.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof ToggleView) {
				((ToggleView) child).setChecked(child.getId() == id);
			}
		}
	}

	/**
	 * Called for the toggle the user checked (index counts the toggles in the row from 0): it
	 * becomes the checked one and the other toggles are unchecked.
	 */
	public void onClickButton(View v, int index) {
		checkedId = v.getId();
		int toggle = 0;
		// The index counts only ToggleViews: with children [label, toggle, toggle], index 1 checks
		// the second toggle, which is child 2.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof ToggleView) {
				((ToggleView) child).setChecked(toggle == index);
				toggle++;
			}
		}
	}
}
