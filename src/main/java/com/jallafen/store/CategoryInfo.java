/*
 * Plain data holder for one sticker category, filled through its setters and read by the store
 * code. DownloadZipAsyncTask reads its name and its two zip urls, and its package-private fields
 * can also be reached by other classes in this package.
 */
package com.jallafen.store;

import android.graphics.Bitmap;

/**
 * A sticker category: from the assets (thumb set, url null), from the device or from the server
 * (thumburl set); the server's categories also carry the urls of their thumb and source zips.
 * object holds the category's page view once it is shown.
 */
public class CategoryInfo {
    /**
     * Starts as an empty array rather than null, so a category with no files can be looped over at
     * once.
     */
    public String[] fileList = {};
    public boolean fromServer;
    public boolean fromAssets;
    public Object object;
    String name;
    String url;
    Bitmap thumb;
    String thumburl;
    String serverName;
    String stickers_zip_url;
    String stickers_thumb_zip_url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Bitmap getThumb() {
        return thumb;
    }

    public void setThumb(Bitmap thumb) {
        this.thumb = thumb;
    }

    public String getThumburl() {
        return thumburl;
    }

    public void setThumburl(String thumburl) {
        this.thumburl = thumburl;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String[] getFileList() {
        return fileList;
    }

    public void setFileList(String[] fileList) {
        this.fileList = fileList;
    }

    /**
     * Url of the source zip. DownloadZipAsyncTask always downloads it, and a failure there clears
     * the whole category folder.
     */
    public String getStickers_zip_url() {
        return stickers_zip_url;
    }

    public void setStickers_zip_url(String stickers_zip_url) {
        this.stickers_zip_url = stickers_zip_url;
    }

    /**
     * Downloaded only when DownloadZipAsyncTask is built with downloadThumb set, and always before
     * the source zip.
     */
    public String getStickers_thumb_zip_url() {
        return stickers_thumb_zip_url;
    }

    public void setStickers_thumb_zip_url(String stickers_thumb_zip_url) {
        this.stickers_thumb_zip_url = stickers_thumb_zip_url;
    }
}
