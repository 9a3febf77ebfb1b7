/*
 * Plain data holder for one store pack, filled through its setters. DownloadZipAsyncTask also
 * builds one for each zip, using type as the folder and name as the zip's name.
 */
package com.jallafen.store;

/**
 * One pack of the store: its name, type (pip, filter, sticker, magazine, photo_collage), the zip's
 * url, its thumbnail and the thumbnail's size; filterType and titleName are set for filter packs.
 */
public class RowItem {
    /**
     * Public, and read directly together with titleName by FilterFragment when it broadcasts the
     * Apply action.
     */
    public String filterType;
    public String titleName;
    /**
     * Public, and also reached through isDownloaded and setDownloaded, which read and write the
     * same field. DownloadZipAsyncTask sets it only after a full download.
     */
    public boolean isDownloaded;
    String name;
    String type;
    String pathUrl;
    String thumbUrl;
    int thumbWidth;
    int thumbHeight;

    public boolean isDownloaded() {
        return isDownloaded;
    }

    public void setDownloaded(boolean isDownloaded) {
        this.isDownloaded = isDownloaded;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPathUrl() {
        return pathUrl;
    }

    public void setPathUrl(String pathUrl) {
        this.pathUrl = pathUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public int getThumbWidth() {
        return thumbWidth;
    }

    public void setThumbWidth(int thumbWidth) {
        this.thumbWidth = thumbWidth;
    }

    public int getThumbHeight() {
        return thumbHeight;
    }

    public void setThumbHeight(int thumbHeight) {
        this.thumbHeight = thumbHeight;
    }
}
