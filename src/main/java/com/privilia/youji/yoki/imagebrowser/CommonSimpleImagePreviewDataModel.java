/*
 * Carries one image's preview settings into CommonSimpleImagePreviewDialog: the file path, whether
 * the original-image and selection areas are shown, their current states, and three callbacks. The
 * dialog reads it when it is built and when it creates its views. As the user toggles, the dialog
 * writes the original and selected flags back here, so the caller can read the final state from
 * this same object after the dialog closes.
 */
package com.privilia.youji.yoki.imagebrowser;

import com.privilia.youji.yoki.imagebrowser.CommonSimpleImagePreviewDialog.OnItemChooiseChangeListener;
import com.privilia.youji.yoki.imagebrowser.CommonSimpleImagePreviewDialog.OnItemSelectedListener;
import com.privilia.youji.yoki.imagebrowser.CommonSimpleImagePreviewDialog.OnSendBtnClickListener;

public class CommonSimpleImagePreviewDataModel {
	private String imagePath;
	/**
	 * When true, the dialog shows the original-image checkbox and its label.
	 */
	private boolean isEnableOrginalImage;
	/**
	 * Initial state of the original checkbox; the dialog flips it on every click.
	 */
	private boolean isOrginalImage;
	/**
	 * When true, the dialog shows the layout that holds the send label.
	 */
	private boolean isEnableSelectedImage;
	/**
	 * Starting selection; the dialog overwrites it after every selection change.
	 */
	private boolean isSelectedImage;
	
    /**
     * Told the path and both flags after each change the dialog makes.
     */
    private OnItemChooiseChangeListener onItemChooiseChangeListener; 
    /**
     * The send label only sends when this is set; the dialog then calls it and dismisses itself.
     */
    private OnSendBtnClickListener onSendBtnClickListener;
    /**
     * Asked before the image is selected; returning false keeps it unselected.
     */
    private OnItemSelectedListener onItemSelectedListener; 
	
	public String getImagePath() {
		return imagePath;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	public boolean isEnableOrginalImage() {
		return isEnableOrginalImage;
	}
	public void setEnableOrginalImage(boolean isEnableOrginalImage) {
		this.isEnableOrginalImage = isEnableOrginalImage;
	}
	public OnItemChooiseChangeListener getOnItemChooiseChangeListener() {
		return onItemChooiseChangeListener;
	}
	public void setOnItemChooiseChangeListener(
			OnItemChooiseChangeListener onItemChooiseChangeListener) {
		this.onItemChooiseChangeListener = onItemChooiseChangeListener;
	}
	public OnSendBtnClickListener getOnSendBtnClickListener() {
		return onSendBtnClickListener;
	}
	public void setOnSendBtnClickListener(OnSendBtnClickListener onSendBtnClickListener) {
		this.onSendBtnClickListener = onSendBtnClickListener;
	}
	public boolean isOrginalImage() {
		return isOrginalImage;
	}
	public void setOrginalImage(boolean isOrginalImage) {
		this.isOrginalImage = isOrginalImage;
	}
	public boolean isEnableSelectedImage() {
		return isEnableSelectedImage;
	}
	public void setEnableSelectedImage(boolean isEnableSelectedImage) {
		this.isEnableSelectedImage = isEnableSelectedImage;
	}
	public boolean isSelectedImage() {
		return isSelectedImage;
	}
	public void setSelectedImage(boolean isSelectedImage) {
		this.isSelectedImage = isSelectedImage;
	}
	public OnItemSelectedListener getOnItemSelectedListener() {
		return onItemSelectedListener;
	}
	public void setOnItemSelectedListener(
			OnItemSelectedListener onItemSelectedListener) {
		this.onItemSelectedListener = onItemSelectedListener;
	}
	
	
}
