/*
 * Holds one folder of the picker: its path, a cover taken from the first image added, an image
 * count set from outside, and the selected and root flags.
 */
package com.privilia.youji.yoki.imagebrowser;

/**
 * 图片文件夹：路径、首张图片、图片数和是否选中
 */
public class ImageFolderModel {

	private String path;
	private String pathOfFirstImage;
	/**
	 * addImage does not update this count; callers set it with setCount.
	 */
	private int count;
	private boolean isSelected;
	/**
	 * The "所有图片" pseudo-folder.
	 */
	private boolean isRoot;

	public ImageFolderModel(String path) {
		this(path, false);
	}

	public ImageFolderModel(String path, boolean isRoot) {
		this.path = path;
		this.isRoot = isRoot;
	}

	/**
	 * Only the first image added becomes the folder's cover.
	 */
	public void addImage(String imagePath) {
		if (pathOfFirstImage == null) {
			pathOfFirstImage = imagePath;
		}
	}

	public String getPathOfFirstImage() {
		return pathOfFirstImage;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public boolean isRoot() {
		return isRoot;
	}

	public String getPath() {
		return path;
	}

	/**
	 * 文件夹名，即路径的最后一段，如"/所有图片"为"所有图片"
	 */
	public String getName() {
		// Takes everything after the last '/'. "/sdcard/DCIM/Camera" gives "Camera", a path with
		// no '/' comes back whole, and a path ending in '/' gives an empty name. A null path
		// throws.
		return path.substring(path.lastIndexOf('/') + 1);
	}
}
