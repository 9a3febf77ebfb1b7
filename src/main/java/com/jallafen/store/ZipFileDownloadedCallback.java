/*
 * Declares a single callback method that receives a CategoryInfo.
 */
package com.jallafen.store;

public interface ZipFileDownloadedCallback {

    void onZipFileDownloadedCallback(CategoryInfo categoryInfo);

}
