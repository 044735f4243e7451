package com.privilia.youji.yoki.imagebrowser;

import java.io.Serializable;

/**
 * 图片浏览中的一张图片。imageName is a full path in the root folder and a bare file name in other
 * folders; imagePath holds the full path of a returned (selected or photographed) image.
 */
public class ImageItemModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String imageName;
	private String imagePath;
	private boolean isOriginal;
	private boolean isSelected;

	public ImageItemModel() {
	}

	public ImageItemModel(String imageName) {
		this.imageName = imageName;
	}

	public ImageItemModel(String imageName, boolean isSelected) {
		this.imageName = imageName;
		this.isSelected = isSelected;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public boolean isOriginal() {
		return isOriginal;
	}

	public void setOriginal(boolean isOriginal) {
		this.isOriginal = isOriginal;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
