/*
 * No-op IProgress: every callback does nothing and isCanceled always returns false, so an upload
 * using it runs to the end without reporting.
 */
package com.privilia.youji.yoki.upload;

/**
 * 默认的进度监听类
 */
public class ProgressBase implements IProgress {
    @Override
    public void start(String fileId) {
    }

    @Override
    public boolean isCanceled(String contextId) {
        return false;
    }

    @Override
    public void transferred(String fileId, int progress, String contextId) {
    }

    @Override
    public void error(String fileId) {
    }

    @Override
    public void finished(String fileId, FileInfo fileInfo) {
    }
}
