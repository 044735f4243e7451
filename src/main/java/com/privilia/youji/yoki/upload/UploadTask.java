/*
 * Uploads one file as a Runnable. run picks the target URL from the FileInfo's context type, and
 * uploadFile posts the file as a multipart body with progress and cancel checks. The listener gets
 * start, then transferred calls, then finished or error. The response text, with semicolons
 * removed, becomes the file id stored back in the FileInfo. stop aborts the POST held in
 * mHttpPost, which makes the pending request fail and the upload end in error.
 */
package com.privilia.youji.yoki.upload;

import android.os.Handler;

import com.privilia.youji.yoki.controller.LoginController;
import com.privilia.youji.yoki.network.UrlConfig;
import com.privilia.youji.yoki.utils.FileUtils;
import com.privilia.youji.yoki.utils.StringUtils;
import com.privilia.youji.yoki.utils.TimeUtils;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.List;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class UploadTask implements Runnable {
	/**
	 * Shared no-op listener used when a constructor gets null, so the callbacks below need no null
	 * checks.
	 */
	private static IProgress emptyProgress = new ProgressBase();
	// 要上传文件的信息
	private FileInfo mFileInfo = null;
	// 上传的进度监听类
	private IProgress pListenter;
	private String mFilePath;
	private List<FileInfo> upLoadList = null;
	private Object runUpLoad = new Object();// 上传同步锁
	private Object upLoadObject = new Object();// 上传完成同步锁
	private boolean isRunUpLoad = false;
	/**
	 * Held as a field so stop can abort the request from another thread; each uploadFile call
	 * replaces it.
	 */
	private HttpPost mHttpPost;

	private String shareCloudUrl;

	public UploadTask(FileInfo fileInfo, String filePath, IProgress listener) {
		this.mFileInfo = fileInfo;
		this.mFilePath = filePath;
		this.pListenter = listener != null ? listener : emptyProgress;
	}

	public UploadTask(FileInfo fileInfo, String filePath, String shareCloudUrl,
			IProgress listener) {
		this.mFileInfo = fileInfo;
		this.mFilePath = filePath;
		this.shareCloudUrl = shareCloudUrl;
		this.pListenter = listener != null ? listener : emptyProgress;
	}

	public Object getUploadLock() {
		return upLoadObject;
	}

	public List<FileInfo> getUploadList() {
		return upLoadList;
	}

	@Override
	public void run() {
		if (mFileInfo != null) {
			String id = "";
			boolean isSuccess = false;
			File f = FileUtils.getFileObject(mFilePath);
			id = mFileInfo.getContextId();
			// A missing path or a directory skips straight to error(id), and start is never
			// called.
			if (f != null && f.exists() && f.isFile()) {
				String url = "";
				// Each known context type maps to the upload URL with a matching properties query;
				// any other type leaves url empty.
				if ("userPicId"
						.equals(mFileInfo.getContextType())) {
					url = UrlConfig.getUploadUrl()
							+ "?properties=userPicId";
				} else if ("backgroundPicId"
						.equals(mFileInfo.getContextType())) {
					url = UrlConfig.getUploadUrl()
							+ "?properties=backgroundPicId";
				} else if ("voice"
						.equals(mFileInfo.getContextType())) {
					url = UrlConfig.getUploadUrl()
							+ "?properties=voice";
				} else if ("streeViewPicId"
						.equals(mFileInfo.getContextType())) {
					url = UrlConfig.getUploadUrl()
							+ "?properties=streeViewPicId";
				} else if ("YOUJI_UPLOAD_SHARECLOUD".equals(mFileInfo
						.getContextType())) {
					url = shareCloudUrl;
				}
				pListenter.start(id);
				String fileId = uploadFile(f, url, mFileInfo, id);
				// For example, a response of abc123; is stored as abc123, and the count is set to
				// the full size so the file reads as complete.
				if (StringUtils.isNotEmptyString(fileId)) {
					fileId = fileId.replace(";", "");
					mFileInfo.setFileId(fileId);
					mFileInfo.setCount(mFileInfo.getFileSize());
					isSuccess = true;
				}
			}
			if (isSuccess) {
				mFileInfo.setCreateTime(TimeUtils.getNowCurrentTime());
				pListenter.finished(id, mFileInfo);
			} else {
				pListenter.error(id);
			}
		}
	}

	private String uploadFile(File file, String url, final FileInfo fileInfo,
			String phoneId) {
		String rt = null;
		HttpClient httpClient = initHttpsClient(url);
		// These 30-second limits are set after the client is built, so for an https client they
		// replace the one-minute connect and one-hour read timeouts from initHttpsClient.
		httpClient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 30000);
        httpClient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 30000);
		mHttpPost = new HttpPost(url);
		// The access token is sent as a cookie only when a login exists and its token is
		// non-empty.
		if (LoginController.getInstance().getLoginInfo() != null
				&& StringUtils.isNotEmptyString(LoginController.getInstance().getLoginInfo().getAccessToken())) {
			mHttpPost.setHeader("Cookie", "accessToken="
					+ LoginController.getInstance().getLoginInfo().getAccessToken());
		}
		ProgressMultipartEntity mpEntity = new ProgressMultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE, null,
				Charset.forName("UTF-8"), null);
		mpEntity.setPropressListener(new IoUtils.CopyListener() {
			public boolean onBytesCopied(double current, double total) {
				// Cancellation is looked up by mFileInfo's id; when it is true, the upload stops.
				if (pListenter
						.isCanceled(mFileInfo.getContextId())) {
					return false;
				}
				// Progress is a whole percent of the file size: 512000 of 1024000 bytes gives 50.
				pListenter.transferred(
						fileInfo.getContextId(),
						(int) (100 * current / total),
						fileInfo.getContextId());
				return true;
			}
		});

		// The size must be set before the entity is written, because writeTo hands it to the
		// counting stream as the total.
		fileInfo.setFileSize(file.length());
		mpEntity.setFileLength(fileInfo.getFileSize());
		ContentBody cbFile = new FileBody(file);
		mpEntity.addPart(TimeUtils.getNowTimeTick()
				+ FileUtils.getFileTypeString(file.getAbsolutePath()), cbFile);
		mHttpPost.setEntity(mpEntity);
		HttpResponse response;
		try {
			response = httpClient.execute(mHttpPost);
			int statusCode = response.getStatusLine().getStatusCode();
			// Any status other than 200 leaves rt null, which run reports as an error; the body is
			// decoded with the response charset, or UTF-8 when none is given.
			if (statusCode == 200) {
				byte[] b = EntityUtils.toByteArray(response.getEntity());
				String ec = EntityUtils.getContentCharSet(response.getEntity());
				if (StringUtils.isEmptyString(ec)) {
					ec = "UTF-8";
				}
				rt = new String(b, ec);
			}
		} catch (Exception e) {
			// Cancellation, an abort from stop and network failures all land here, so each ends
			// with rt null and an error callback, not a separate cancel callback.
			e.printStackTrace();
		} finally {
			// A new client is built for every upload, so its connection manager is shut down here
			// to release its connections.
			httpClient.getConnectionManager().shutdown();
		}
		return rt;
	}

	private synchronized HttpClient initHttpsClient(String url) {
		HttpClient mHttpClient;
		// Any URL not starting with https, including an empty one, uses the client from
		// FileService.
		if (!url.startsWith("https")) {
			mHttpClient = FileService.createClient();
		} else {
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, 1 * 60 * 1000);
			HttpConnectionParams.setSoTimeout(params, 60 * 60 * 1000);
			try {
				// platform trust store and hostname verification
				SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
				HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
				HttpProtocolParams.setContentCharset(params, "UTF-8");

				SchemeRegistry registry = new SchemeRegistry();
				registry.register(new Scheme("http", PlainSocketFactory
						.getSocketFactory(), 80));
				registry.register(new Scheme("https", sf, 443));
				ClientConnectionManager ccm = new ThreadSafeClientConnManager(
						params, registry);
				mHttpClient = new DefaultHttpClient(ccm, params);
			} catch (Exception e) {
				e.printStackTrace();
				mHttpClient = new DefaultHttpClient(params);
			}
		}
		return mHttpClient;
	}

	private String getBaseFileServiceUrl() {
		return UrlConfig
				.getLoginUrl()
				+ "restful/fileUploadController/";
	}

	/**
	 * Creates sockets from its own TLS SSLContext, initialised with the platform default key and
	 * trust managers, rather than from the superclass.
	 */
	public static class SSLSocketFactoryImp extends SSLSocketFactory {
		final SSLContext sslContext = SSLContext.getInstance("TLS");

		public SSLSocketFactoryImp(KeyStore truststore)
				throws NoSuchAlgorithmException, KeyManagementException,
				KeyStoreException, UnrecoverableKeyException {
			super(truststore);

			// default platform trust managers
			sslContext.init(null, null, null);
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port,
				boolean autoClose) throws IOException, UnknownHostException {
			return sslContext.getSocketFactory().createSocket(socket, host,
					port, autoClose);
		}

		@Override
		public Socket createSocket() throws IOException {
			return sslContext.getSocketFactory().createSocket();
		}
	}

	public void stop() {
		// new Handler() binds to the calling thread's Looper, so stop must be called on a thread
		// that has one; the abort runs later on that thread.
		Handler handler=new Handler();
		handler.post(new Runnable() {

			@Override
			public void run() {
				try {
					// If no upload has started, or stop already ran, mHttpPost is null and the
					// resulting NullPointerException is caught and printed here.
					mHttpPost.abort();
					mHttpPost=null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		});
	}
}
