/*
 * Receives effect-loading results on the main thread: each item, scan completion, and details.
 */
package com.example.pipcamera;

public interface LoadItemCallback {
    void onItemLoaded(EffectItem effectItem);
    void onLoadingDoneCallback();
    void onDetailLoaded(EffectItem effectItem);
}
