/*
 * Bean for one search hit with getters and setters. The sizes are boxed Longs, so an unknown size
 * stays null, and ImageAdapter checks for that before scaling.
 */
package com.jallafen;

/**
 * One web image search result: the image's URL, its thumbnail's URL and the thumbnail's size.
 */
public class ImageInfo {

    private String url, thumb_url;
    /**
     * Null until set, so callers must check before unboxing.
     */
    private Long height, width;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumb_url() {
        return thumb_url;
    }

    public void setThumb_url(String thumb_url) {
        this.thumb_url = thumb_url;
    }

    public Long getHeight() {
        return height;
    }

    public void setHeight(Long height) {
        this.height = height;
    }

    public Long getWidth() {
        return width;
    }

    public void setWidth(Long width) {
        this.width = width;
    }
}
