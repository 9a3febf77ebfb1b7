package com.jallafen.store;

public interface PIPZipFileDownloadedCallback {

    public void onZipFileDownloadedCallback(RowItem rowItem);

    /**
     * percentage goes to the progress bar and text: 42 shows "42%".
     */
    public void onZipDownloadingCallback(int percentage, boolean isDownloaded);
}
