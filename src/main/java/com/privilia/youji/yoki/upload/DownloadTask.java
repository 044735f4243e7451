/*
 * Fetches one file into a FileDiskCache and reports to an IProgress. run first asks the cache for
 * the file by id and name, and reports finished at once if it exists. Otherwise downFile opens an
 * HTTPS or HTTP connection to the FileInfo's path and streams it into a ".tmp" sibling. It renames
 * that file into place only after a full copy, reporting start, percentage and errors along the
 * way. A null listener is replaced by a shared ProgressBase, so callbacks never need null checks.
 */
package com.privilia.youji.yoki.upload;

import com.privilia.youji.yoki.utils.StringUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashSet;

import javax.net.ssl.HttpsURLConnection;

public class DownloadTask implements Runnable {

	private static IProgress emptyProgress = new ProgressBase();

	private static final String[] fileImageSuffix = new String[] {
			".jpg", ".png", ".bmp", ".jpeg" };
	private static final String[] fileMultimediaSuffix = new String[] {
			".mp3", ".mp4", ".wav", ".wma",
			".wmv", ".avi", ".gif" };
	private static final String[] fileDocSuffix = new String[] { "doc",
			"docx", "dos", "pdf", "php",
			"ppt", "pptx", "rar", "txt",
			"xls", "xlsx", "xml", "xsl",
			"zip", "apk", "bin", "html",
			"iso", "java" };

	private FileInfo mFileInfo = null;
	private IProgress pListeners;
	private FileDiskCache mCache;

	private Object downLock = new Object();

	private boolean isRunDown = false;
	private Object runDown = new Object();
	
	private static HashSet<String> downloading;

	private String spId;

	public DownloadTask(FileInfo fileInfo, IProgress iProgress,
			FileDiskCache fileCache) {
		this.mFileInfo = fileInfo;
		this.pListeners = iProgress == null ? emptyProgress : iProgress;
		this.mCache = fileCache;
		this.spId = mFileInfo.getContextId();
	}

	@Override
	public void run() {
		final String fileId = mFileInfo.getFileId();
		final String fileName = mFileInfo.getFileName();
		File f = mCache.getFile(fileId, fileName);
		FileInfo fInfo;
		// The FileInfo passed on this cached path carries the file name and contextId.
		if(f != null && f.exists()){
			fInfo = new FileInfo();
			fInfo.setFileName(fileName);
			fInfo.setContextId(mFileInfo.getContextId());
			pListeners.finished(fileId, fInfo);
		}else{
			String downPath = "";
			// An empty path leaves downPath as "". new URL("") then throws, which downFile catches
			// and reports as error.
			if(StringUtils.isNotEmptyString(mFileInfo.path)){
				downPath = mFileInfo.path;
			}
			boolean downtrue = downFile(fileId, mCache.getFile(fileId, fileName), downPath);
			if (downtrue) {
				// The FileInfo reported after a download carries only the file name.
				fInfo = new FileInfo();
				fInfo.setFileName(fileName);
				pListeners.finished(fileId, fInfo);
			}
		}
	}

	private boolean downFile(final String fileId, File f, String downUrl) {
		boolean loaded = false;
		try {
			URLConnection con ;
			// The test is case-sensitive. The HTTPS connection is not connected here and opens at
			// getInputStream.
			if(downUrl.startsWith("https")){
				con = getHttpsConnection(downUrl);
			}else{
				con = FileService.getConnection(downUrl);
			}
			// For plain HTTP the connection is already open by this point, so a cancel closes it
			// unread.
			if (pListeners.isCanceled(fileId)) {
				((HttpURLConnection) con).disconnect();
				return false;
			}
			pListeners.start(fileId);
			InputStream is = con.getInputStream();
			File tmpFile = new File(f.getAbsolutePath() + ".tmp");

			OutputStream os = null;
			try {
				os = new BufferedOutputStream(new FileOutputStream(tmpFile),
						1024);
				// The listener returns false once the task is canceled and otherwise reports whole
				// percent. For example, 512 of 2048 bytes gives 25.
				loaded = IoUtils.copyStream(is, os, new IoUtils.CopyListener() {
					@Override
					public boolean onBytesCopied(double current, double total) {
						if (pListeners.isCanceled(fileId)) {
							return false;
						}
						pListeners.transferred(fileId,
								(int) (100 * current / total), spId);
						return true;
					}
				}, 1024, con.getContentLength());
			} finally {
				if (os != null) {
					IoUtils.closeSilently(os);
				}
				IoUtils.closeSilently(is);
				if (loaded) {
					// A failed rename counts as not loaded, so the temporary file is deleted
					// below.
					loaded = tmpFile.renameTo(f);
				}
				// 未完成或重命名失败时删除临时文件
				if (!loaded) {
					tmpFile.delete();
				}
			}
		} catch (Exception e) {
			// Any failure, including an empty or bad URL, reports error and returns false. A
			// cancel returns false without reporting error.
			e.printStackTrace();
			pListeners.error(fileId);
			loaded = false;
		}
		return loaded;
	}

	/**
	 * 下载Https文件
	 * @param urlStr
	 * @return
	 * @throws MalformedURLException
	 * @throws IOException
	 */
	private HttpsURLConnection getHttpsConnection(String urlStr) throws MalformedURLException, IOException{
		URL url = new URL(urlStr);
		return (HttpsURLConnection) url.openConnection();
    }
	
	public Object getDownLock() {
		return downLock;
	}

	/**
	 * Uses exact string matches. The image and multimedia lists include the dot, so ".png" gives
	 * "Image" while "png" falls through to "Document".
	 */
	private static String getfileType(String fileType) {
		if (isImageType(fileType)) {
			return "Image";
		} else if (isMulType(fileType)) {
			return "Multimedia";
		} else {
			return "Document";
		}
	}

	private static boolean isImageType(String fileType) {
		for (String imageType : fileImageSuffix) {
			if (imageType.equals(fileType)) {
				return true;
			}
		}
		return false;
	}

	private static boolean isMulType(String fileType) {
		for (String mulType : fileMultimediaSuffix) {
			if (mulType.equals(fileType)) {
				return true;
			}
		}
		return false;
	}

}
