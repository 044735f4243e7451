/*
 * Callbacks that a transfer reports to: start, whole-percent progress, finish with a FileInfo,
 * error, and a cancel query polled during copying; DownloadTask passes a file id to isCanceled.
 */
package com.privilia.youji.yoki.upload;

public interface IProgress {

	void transferred(String fileId,int progress,String contextId);

	public void start(String fileId);

	public void finished(String fileId,FileInfo fileInfo);

	public void error(String fileId);

	public boolean isCanceled(String contextId);

}
