package com.privilia.youji.yoki.upload;

/**
 * 默认的进度监听类
 */
public class ProgressBase implements IProgress {
    @Override
    public void start(String phoneId) {
    }

    @Override
    public boolean isCanceled(String phoneId) {
        // Never reports cancellation, so uploads using this default listener run to completion or
        // failure.
        return false;
    }

    @Override
    public void transferred(String phoneId, int progress, String transfered) {
    }

    @Override
    public void error(String phoneId) {
    }

    @Override
    public void finished(String phoneId, FileInfo fileInfo) {
    }
}
