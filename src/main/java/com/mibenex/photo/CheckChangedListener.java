/*
 * Callback interface with a single method that reports a toggle's new checked state and its cause.
 */
package com.mibenex.photo;

import android.view.View;

/**
 * Told by a ToggleView when its state changes. fromUser is true when a click made the change
 * and false when it was set from code.
 */
public interface CheckChangedListener {

	void checkChanged(View v, boolean checked, boolean fromUser);
}
