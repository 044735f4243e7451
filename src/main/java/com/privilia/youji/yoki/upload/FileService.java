/*
 * Static HTTP helpers. getConnection opens and connects a plain connection that asks for
 * uncompressed bodies. downFile streams a URL to a path in 1 KB reads and posts progress to a
 * Handler when the FileInfo's contextId matches the caller's. createClient builds an Apache client
 * with a 10 second connect timeout and no read timeout, and uploadFile returns null.
 */
package com.privilia.youji.yoki.upload;

import android.os.Handler;
import android.os.Message;

import com.privilia.youji.yoki.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class FileService {

	private FileService() {
	}

	private static final String TAG = FileService.class.getSimpleName();
	/**
	 * Adds a 10 ms pause before each progress message. An interrupt is printed and swallowed.
	 */
	private static void sleepThread() {
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public static String uploadFile(File file, String uploadUrl, Handler handler, FileInfo fileInfo, String contextId) {
		return null;
	}

	public static HttpClient createClient() {
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
		// A socket timeout of 0 means reads wait without limit.
		HttpConnectionParams.setSoTimeout(httpParameters, 0);
		return new DefaultHttpClient(httpParameters);
	}

	public static boolean downFile(String filePath, Handler handler, FileInfo info, String downUrl, String contextId) {
		int count = 0;
		try {
			HttpURLConnection con = getConnection(downUrl);
			InputStream is = con.getInputStream();
			byte bs[] = new byte[1024];
			// HttpURLConnection gives -1 here when the server sends no length.
			info.setFileSize(con.getContentLength());
			Message ms = null;
			int len;
			// The parent folder is the text before the last "/". A path with no "/" makes
			// substring throw, which is caught and returns false. mkdirs creates every missing
			// level.
			int pointIndex = filePath.lastIndexOf("/");
			String tmpfilePath = filePath.substring(0, pointIndex);
			File file = new File(tmpfilePath);
			if (!file.exists()) {
				file.mkdirs();
			}
			OutputStream os = new FileOutputStream(filePath);
			boolean isSendMessage = false;
			// Messages are sent only when the FileInfo has a non-empty contextId equal to the
			// caller's.
			if (StringUtils.isNotEmptyString(info.getContextId()))
				isSendMessage = info.getContextId().equals(contextId);

			while ((len = is.read(bs)) != -1) {
				os.write(bs, 0, len);
				count += len;

				if (isSendMessage) {
					sleepThread();
					ms = handler.obtainMessage();
					ms.what = FileInfo.DOWNLOAD_PROGRESS;
					// The same FileInfo is mutated and sent in every message, so a handler reading
					// it later sees the newest count.
					info.setCount(count);
					info.setFileStatus(FileInfo.DOWNLOAD_PROGRESS);
					ms.obj = info;
					handler.sendMessage(ms);
				}

			}

			os.close();
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// True only if at least one byte arrived; any exception gives false.
		return count > 0;
	}

	public static HttpURLConnection getConnection(String downUrl) throws MalformedURLException, IOException {
		
		URL url = new URL(downUrl);
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		// Asking for identity encoding keeps the bytes read equal to the file's bytes, so the
		// content length matches them.
		con.setRequestProperty("Accept-Encoding", "identity");
		// Returns an already connected connection, which DownloadTask's cancel check relies on for
		// plain HTTP.
		con.connect();
		return con;
	}
}
