/*
 * Plain holder for one template: its folder, the layout.xml and thumb.png paths inside it, and a
 * flag saying whether those are file-system or asset paths.
 */
package com.rentavo.grid.collage;

public class MaskItem {
    String thumbPath ;
    /**
     * Boxed flag that MaskAdpater reads in an if, so it must not be set to null.
     */
    Boolean isFromDevice = false;
    String layoutFilePath;
    String parentPath = null;

    public void setLayoutFilePath(String layoutFilePath) {
        this.layoutFilePath = layoutFilePath;
    }

    public String getParentPath() {
        return parentPath;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    /**
     * Same effect as setLayoutFilePath; both assign layoutFilePath.
     */
    public void setLayout(String layoutFilePath) {
        this.layoutFilePath = layoutFilePath;
    }

    public String getLayoutFilePath() {
        return layoutFilePath;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public Boolean getFromDevice() {
        return isFromDevice;
    }

    public void setFromDevice(Boolean fromDevice) {
        isFromDevice = fromDevice;
    }
}
