/*
 * Callback that receives the view on which a touch occurred.
 */
package com.rentavo.grid.collage;

import android.view.View;

public interface TouchCallback {
	public void onTouch(View view);
}
