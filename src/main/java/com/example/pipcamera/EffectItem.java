/*
 * Plain data for one effect: the edges of the photo box; paths to its picture, mask, coordinates
 * and thumbnail; whether those paths point to device files or assets; and any attached text
 * bitmaps. Width and height are derived from the edges when they are read.
 */
package com.example.pipcamera;

import com.example.pipcamera.mag.TextBitmap;

import java.util.ArrayList;

public class EffectItem {
	public int left,right,top,bottom,width,height,id;
	public String effectName;
	int resId;
	String path=null, sourcePath=null, maskPath=null, coordinatePath =null, thumbPath=null;
	/**
	 * False means the paths are asset paths, and true means device file paths; CustomImageView
	 * reads them that way.
	 */
	public boolean isFromDevice=false;
	public boolean hasFrame = false;
	/**
	 * Text bitmaps, kept in the order they were added.
	 */
	ArrayList<TextBitmap> textArrayList=new ArrayList<TextBitmap>();
	String typeFacePath = null;
	String parentPath = null;
	boolean hasMask = false;


	public String getParentPath() {
		return parentPath;
	}

	public boolean isHasMask() {
		return hasMask;
	}

	public void setHasMask(boolean hasMask) {
		this.hasMask = hasMask;
	}

	public void setParentPath(String parentPath){
		this.parentPath = parentPath;
	}

	public String getTypeFacePath() {
		return typeFacePath;
	}
	public void setTypeFacePath(String typeFacePath) {
		this.typeFacePath = typeFacePath;
	}
	public String getSourcePath() {
		return sourcePath;
	}
	public void setSourcePath(String sourcePath) {
		this.sourcePath = sourcePath;
	}
	public String getMaskPath() {
		return maskPath;
	}
	public void setMaskPath(String maskPath) {
		this.maskPath = maskPath;
	}
	public String getCoordinatePath() {
		return coordinatePath;
	}
	public void setCoordinatePath(String coordinatePath) {
		this.coordinatePath = coordinatePath;
	}
	public String getThumbPath() {
		return thumbPath;
	}
	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}
	public int getWidth() {
	// Recomputed on each call and cached in width; for example, left 50 and right 350 give 300.
	// The field holds its old value until this runs.
	width = right-left;
		return width;
	}
	public int getHeight() {
		height = bottom - top;
		return height;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}

	public int getResId() {
		return resId;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}

	public void addText(TextBitmap text)
	{
		textArrayList.add(text);
	}
	public ArrayList<TextBitmap> getTextArrayList()
	{
		return textArrayList;
	}
}
