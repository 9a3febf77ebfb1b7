/*
 * Receives loaded template items, a completion signal and loaded masks.
 */
package com.rentavo.grid.collage;

public interface LoadItemCallback {
    void onItemLoaded(MaskItem list,String type);
    void onLoadingDoneCallback();
    void onDetailLoaded(Mask mask);

}
