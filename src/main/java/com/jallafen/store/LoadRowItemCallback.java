/*
 * Receives each parsed StoreCategory as LoadRowItemAsynchTask publishes it.
 */
package com.jallafen.store;

public interface LoadRowItemCallback {

     public void onRowItemLoaded(StoreCategory storeCategory);
}
