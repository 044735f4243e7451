/*
 * Singleton that runs file uploads and downloads as UploadTask and DownloadTask runnables, either
 * on a lazily created shared ThreadPool or on threads of their own. Downloads go into a
 * FileDiskCache rooted at the download path, which getCacheFile and downloadIfNeed check so that
 * files already present are skipped. Uploads started on their own thread are recorded in
 * mUploadMap by the file's context id, so they can be looked up and stopped; pool uploads are not
 * recorded there. exit clears that map, shuts the pool down and empties the image LRU cache.
 * Neither the singleton nor the map is synchronised.
 */
package com.privilia.youji.yoki.controller;

import android.content.Context;

import com.privilia.youji.yoki.upload.DownloadTask;
import com.privilia.youji.yoki.upload.FileDiskCache;
import com.privilia.youji.yoki.upload.FileInfo;
import com.privilia.youji.yoki.upload.IProgress;
import com.privilia.youji.yoki.upload.SimpleImageLruCache;
import com.privilia.youji.yoki.upload.ThreadPool;
import com.privilia.youji.yoki.upload.UploadTask;
import com.privilia.youji.yoki.utils.StringUtils;
import com.privilia.youji.yoki.utils.YokiUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 负责文件的上传，下载，添加和删除等操作
 *
 *
 */
public final class FileServiceController {

	private static FileServiceController fileServiceManager;
	private FileDiskCache mCache;
	public static final int NONE = -1;
	private static final String TAG = FileServiceController.class.getSimpleName();
	Object listenerObject = new Object();

	/**
	 * 线程池
	 */
	private ThreadPool threadPool;
	private Context context;
	/**
	 * Holds only uploads started through upLoadFileThread, keyed by FileInfo.getContextId; entries
	 * stay until a stop or remove call or exit.
	 */
	private Map<String, Runnable> mUploadMap = new HashMap<String, Runnable>();

	/**
	 * 获取线程池
	 *
	 * @return 该FileServiceController对应的ThreadPool对象
	 */
	private ThreadPool getEngine() {
		if (threadPool == null) {
			// Created on the first upload or download, so exit has nothing to shut down if neither
			// ever ran.
			threadPool = new ThreadPool(10, 2);
		}
		return threadPool;
	}

	/**
	 * 初始化文件服务控制器，context，文件缓存等操作
	 * @param context 应用程序的上下文
	 */
	private FileServiceController(Context context) {
		this.context = context;
		// Every cached download lives under the directory from YokiUtils.getDownloadPath.
		mCache = new FileDiskCache(new File(YokiUtils.getDownloadPath()), null);
	}

	/**
	 * 文件操作管理对象
	 *
	 * @param context
	 *            上下文
	 * @return 单例的fileServiceManager对象
	 */
	public static FileServiceController getInstance(Context context) {
		// Only the context passed on the first call is kept; later calls return the existing
		// controller and ignore their argument.
		if (fileServiceManager == null) {
			fileServiceManager = new FileServiceController(context);
		}
		return fileServiceManager;
	}

	/**
	 * 从磁盘缓存中获取文件
	 *
	 * @param fileId	文件的id
	 * @param fileName	文件的name
	 * @return 缓存中对应的文件
	 */
	public File getCacheFile(String fileId, String fileName) {
		return mCache.getFile(fileId, fileName);
	}

	/**
	 * 删除磁盘中的缓存文件
	 *
	 * @param fileId
	 * @param fileName
	 */
	public void delCacheFile(String fileId, String fileName) {
		File file = getCacheFile(fileId, fileName);
		// A null result or a file not on disk makes this a no-op.
		if (file != null && file.exists())
			file.delete();
	}

	/**
	 * 文件上传的Controller方法
	 * @param type 上传文件的类型，person为头像上传，group为讨论组上传，channel为新闻上传 一级文档上传，voice为
	 *             语音上传
	 * @param id type 所指定的上传文件类型的对应的存储文件的id，即存储头像的用户Id，存储语音的讨论组的Id
	 * @return  上传任务提交后总是返回true
	 */
	public boolean upLoadFile(String type, String id, String thumbnailUrl) {
		// New uploads start in the UPLOAD_PROGRESS state and go to the shared pool through the
		// overload below.
		FileInfo fileInfo = new FileInfo(id, type, thumbnailUrl,
                FileInfo.UPLOAD_PROGRESS);
		return upLoadFile(fileInfo);
	}

	public boolean upLoadFile(FileInfo fileInfo){
		return upLoadFile(fileInfo, null);
	}

	/**
	 * Returns true as soon as the task is queued; the outcome reaches the caller only through
	 * pListener, which may be null.
	 */
	public boolean upLoadFile(FileInfo fileInfo, IProgress pListener) {
		UploadTask uploadTask = new UploadTask(fileInfo, fileInfo.getPath(),
				pListener);
		getEngine().execute(uploadTask);
		return true;
	}

	public boolean checkIfUploadFileExist(FileInfo fileInfo) {
		// True only for an upload started by upLoadFileThread that has not yet been stopped or
		// removed.
		Runnable runnable = mUploadMap.get(fileInfo.getContextId());
		return runnable !=null;
	}

	public boolean upLoadFileThread(FileInfo fileInfo, IProgress pListener) {
		UploadTask runnable = new UploadTask(fileInfo, fileInfo.getPath(),
				pListener);
		Thread uploadThread = new Thread(runnable);
		uploadThread.start();
		// A second upload with the same context id replaces the earlier map entry, and the earlier
		// thread keeps running but can no longer be stopped through this map.
		mUploadMap.put(fileInfo.getContextId(), runnable);
		return true;
	}

	/**
	 * Same as the thread overload above, but the UploadTask is also given oldPath.
	 */
	public boolean upLoadFileThread(FileInfo fileInfo, String oldPath, IProgress pListener) {
		UploadTask runnable = new UploadTask(fileInfo, fileInfo.getPath(),
				oldPath, pListener);
		Thread uploadThread = new Thread(runnable);
		uploadThread.start();
		mUploadMap.put(fileInfo.getContextId(), runnable);
		return true;
	}

	public void stopUploadThread(String topicItemId) {
		if (mUploadMap.containsKey(topicItemId)) {
			((UploadTask)mUploadMap.get(topicItemId)).stop();
			mUploadMap.remove(topicItemId);
		}
	}

	public void stopUploadFileThread(String topicItemId) {
		if (mUploadMap.containsKey(topicItemId)) {
			mUploadMap.remove(topicItemId);
		}
	}

	public void removeUpload(String topicItemId){
		// Removing an id that is not present does nothing.
		mUploadMap.remove(topicItemId);
	}
	/**
	 * 从云服务器上下载文件
	 *
	 * @param fileid	下载文件的id在Yoki云中的Id
	 * 
	 * @param fileName	下载文件的名称
	 * @param pListener	下载文件的进度监听器
	 * 
	 */
	public void downloadFile(String fileid, String fileName,
			IProgress pListener) {
		// With a null or empty id nothing is queued and the listener is never called.
		if (StringUtils.isNotEmptyString(fileid)) {
			FileInfo  fileInfo = new FileInfo(fileid);
			fileInfo.setFileName(fileName);
			DownloadTask task = new DownloadTask(fileInfo, pListener, mCache);
			getEngine().execute(task);
		}
	}

	/**
	 * 下载文件
	 *
	 * @param fileid
	 * @param fileName
	 * @param fileUrl
	 * @param pListener
	 */
	public void downloadFileWithUrl(String fileid, String fileName, String fileUrl,
							 IProgress pListener) {
		if (StringUtils.isNotEmptyString(fileid)) {
			FileInfo  fileInfo = new FileInfo(fileid);
			fileInfo.setFileName(fileName);
			// The URL is carried in the FileInfo path field for DownloadTask to use.
			fileInfo.setPath(fileUrl);
			DownloadTask task = new DownloadTask(fileInfo, pListener, mCache);
			getEngine().execute(task);
		}
	}

	/**
	 * 构建带渠道ID的下载文件信息，当前不执行下载
	 *
	 * @param fileid
	 * @param fileName
	 * @param pListener
	 */
	public void downloadSPFile(String fileid, String fileName,
			IProgress pListener, String spId) {
		if (StringUtils.isNotEmptyString(fileid)) {
			FileInfo  fileInfo = new FileInfo(fileid);
			fileInfo.setFileName(fileName);
			fileInfo.setContextId(spId);
		}
	}

	/**
	 * 从已下载文件中获取文件，如果不存在则下载。
	 *
	 * @param fileid
	 * @param fileName
	 * @param pListener
	 */
	public void downloadIfNeed(String fileid, String fileName,
			IProgress pListener) {
		// Downloads only on a cache miss; when the file is already cached, nothing runs and
		// pListener is not notified.
		File file = getCacheFile(fileid, fileName);
		if (file == null || !file.exists()) {
			downloadFile(fileid, fileName, pListener);
		}
	}
	
	/**
	 * 大笑脸已缓存时直接通知下载完成，未缓存时当前不执行下载
	 *
	 */
	public void downloadBigFace(String fileid, String fileName,
			String filePath, IProgress pListener) {
		File file = getCacheFile(fileid, fileName);
		if ( file!= null && file.exists()) {
			FileInfo fileInfo = new FileInfo(fileid);
			fileInfo.setFileName(fileName);
			// On a cache hit, finished runs at once on the caller's thread, so pListener must not
			// be null in that case.
			pListener.finished(fileid, fileInfo);
			return ;
		}
		if (StringUtils.isNotEmptyString(fileid)) {
			FileInfo fileInfo = new FileInfo(fileid);
			fileInfo.setFileName(fileName);
			fileInfo.setPath(filePath);
		}
	}

	public void exit(){
		// Dedicated upload threads are only forgotten here, not stopped; only pool work is shut
		// down.
		mUploadMap.clear();
		if (threadPool!=null) {
			threadPool.shutdownRightnow();
		}
		// Uses the context kept from the first getInstance call.
		SimpleImageLruCache.getInstance(context).clearAll();
	}


}
