/*
 * Single-method listener that receives the store RowItem to apply.
 */
package com.jallafen;

import com.jallafen.store.RowItem;

/**
 * Told when a downloaded store pack is to be used at once.
 */
public interface RowItemApplyCallback {

    void onApplyCallback(RowItem rowItem);

}
