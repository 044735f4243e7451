/*
 * Holds the mutable state of one file transfer: ids, context type, local path, size, bytes moved,
 * status and an optional weakly held ImageView. Its constants name context-type suffixes for
 * avatar and image variants and status codes 1 to 6. FileService uses those codes as both
 * Message.what and fileStatus. The fields are package-private, so DownloadTask reads path
 * directly. getFileName and getSuffix fall back to values derived from path when their own field
 * is empty.
 */
package com.privilia.youji.yoki.upload;

import android.widget.ImageView;

import com.privilia.youji.yoki.utils.FileUtils;
import com.privilia.youji.yoki.utils.StringUtils;

import java.io.File;
import java.lang.ref.WeakReference;

public class FileInfo {

	public static final String HEAD_SMALL_TYPE = "_small_head";
	public static final String HEAD_MIDDLE_TYPE = "_middle_head";
	public static final String HEAD_BIG_TYPE = "_big_head";
	public static final String HEAD_ORIGINAL_TYPE = "_original_head";

	public static final String IMAGE_SMALL_TYPE = "_small_image"; //小图
	public static final String IMAGE_MIDDLE_TYPE = "_middle_image"; //中图
	public static final String IMAGE_BIG_TYPE = "_big_image"; //大图
	public static final String IMAGE_CHANNEL_TYPE = "_channel_image"; //频道tag图标
	public static final String IMAGE_INVOICE_AUTO_TYPE = "_invoice_auto_image"; // 发票自动识别
	public static final String IMAGE_INVOICE_PICTURE_TYPE = "_invoice_picture_image"; // 发票图片

	public static final String GROUP_HEAD = "group_head";

	public static final String COLLEAGUE_SHARE_BG = "colleague"; //申主页背景图片
	public static final String COLLEAGUE_PERSONAL_CENTER_BG = "personal"; //个人主页背景图片
	

    /**
     * FileService sets both the message what and fileStatus to DOWNLOAD_PROGRESS while
     * downloading.
     */
    public static final int UPLOAD = 1;
    public static final int DOWNLOAD = 2;
    public static final int UPLOAD_PROGRESS = 3;
    public static final int DOWNLOAD_PROGRESS = 4;
    public static final int UPLOAD_ERROR = 5;
    public static final int DOWNLOAD_ERROR = 6;

    public static final String ATTACH_TELEPHONE_CONFERENCE_UPLOAD_TYPE = "_telephone_conference_upload";
    

	String contextId; // 文件对应sp的id
	String fileName; // 文件名
	String fileId; // 文件id
	String contextType; // 文件类型
	boolean isOpen = false; 
	boolean isStart =true;//是否开始
	String path;
	String suffix; //文件扩展名
	String createTime; //创建时间
	String broadcastAction; //广播请求代码
	long fileSize;//文件大小
	long count; //文件传送字节数
	int drawableResId; //文件已传输background
	int compressionWidth = -1; //压缩宽度，默认高度自适应
	/**
	 * Starts at -1, outside the 1 to 6 codes, meaning no status has been set.
	 */
	int fileStatus = -1; //文件状态
	/**
	 * Held weakly, so a pending transfer does not keep the view alive; get() returns null once it
	 * has been collected.
	 */
	WeakReference<ImageView> imageViewReference;
	boolean isCicle = false; //是否为圆形图（裁剪）
	

	

	public FileInfo() {
		super();
	}

	public FileInfo(String fileId) {
		super();
		this.fileId = fileId;
	}
	
	public FileInfo(String contextId, String contextType, String path, int fileStatus) {
		super();
		this.contextId = contextId;
		this.contextType = contextType;
		this.path = path;
		// java.io.File.length returns 0 when nothing exists at path.
		this.fileSize = new File(path).length();
		this.fileStatus = fileStatus;
	}

	public FileInfo(String fileId, String contextType, String path, ImageView imageView) {
		super();
		this.fileId = fileId;
		this.contextType = contextType;
		this.path = path;
		// Tags the view with fileId under its own id. Android needs that key to be an application
		// resource id, so a view without an id is rejected with an exception.
		imageView.setTag(imageView.getId(), fileId);
		imageViewReference = new WeakReference<ImageView>(imageView);
	}

	public FileInfo(String contextId, String fileId, String contextType, String path) {
		super();
		this.contextId = contextId;
		this.fileId = fileId;
		this.contextType = contextType;
		this.path = path;
	}

	/**
	 * An explicitly set non-empty suffix takes precedence; otherwise the type is derived from
	 * path.
	 */
	public String getSuffix() {
		if(StringUtils.isNotEmptyString(suffix)){
			return suffix;
		}
		return getFileType();
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public boolean isStart() {
		return isStart;
	}

	public boolean isOpen() {
		return isOpen;
	}

	public void setOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}

	public void setStart(boolean isStart) {
		this.isStart = isStart;
	}
	public int getDrawableResId() {
		return drawableResId;
	}

	public void setDrawableResId(int drawableResId) {
		this.drawableResId = drawableResId;
	}

	public String getCreateTime() {
		return createTime;
	}
	
	public String getBroadcastAction() {
		return broadcastAction;
	}

	public void setBroadcastAction(String broadcastAction) {
		this.broadcastAction = broadcastAction;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getContextId() {
		return contextId;
	}

	/**
	 * Fills in and caches the name of the file at path the first time it is empty. It stays empty
	 * if FileUtils returns no file.
	 */
	public String getFileName() {
		if(StringUtils.isEmptyString(fileName)){
			File file = FileUtils.getFileObject(path);
			if(file != null){
				fileName = file.getName();
			}
		}
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileType() {
		return FileUtils.getFileTypeString(path);
	}

	public void setContextId(String contextId) {
		this.contextId = contextId;
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getContextType() {
        return contextType;
    }
    
    /**
     * True only for exact matches of the small, middle and big avatar suffixes; HEAD_ORIGINAL_TYPE
     * gives false.
     */
    public static boolean isHeadType(String contextType){
    	return HEAD_MIDDLE_TYPE.equals(contextType) || HEAD_BIG_TYPE.equals(contextType) || HEAD_SMALL_TYPE.equals(contextType);
    }

    public void setContextType(String contextType) {
		this.contextType = contextType;
	}

	public String getPath() {
		return path;
	}

	public int getFileStatus() {
		return fileStatus;
	}

	public void setFileStatus(int fileStatus) {
		this.fileStatus = fileStatus;
	}

	public void setPath(String path) {
		this.path = path;
	}
	
	public WeakReference<ImageView> getImageViewReference() {
		return imageViewReference;
	}

	public void setImageViewReference(WeakReference<ImageView> imageViewReference) {
		this.imageViewReference = imageViewReference;
	}

	public int getCompressionWidth() {
		return compressionWidth;
	}

	public void setCompressionWidth(int compressionWidth) {
		this.compressionWidth = compressionWidth;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public long getCount() {
		return count;
	}

	public void setCount(long count) {
		this.count = count;
	}
	
	public boolean isCicle() {
		return isCicle;
	}

	public void setCicle(boolean isCicle) {
		this.isCicle = isCicle;
	}

    public static final String YOUJI_UPLOAD_USERPICID = "userPicId";
    public static final String YOUJI_UPLOAD_BACKGROUNDPICID = "backgroundPicId";
	public static final String YOUJI_UPLOAD_STREEVIEWPICID = "streeViewPicId";
	public static final String YOUJI_UPLOAD_VOICE = "voice";
    public static final String YOUJI_UPLOAD_SHARECLOUD = "YOUJI_UPLOAD_SHARECLOUD";
}
