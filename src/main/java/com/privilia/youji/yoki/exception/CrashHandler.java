/*
 * Records each uncaught exception in the process. init installs the single instance as the default
 * handler and keeps the handler it replaced. uncaughtException logs the throwable, writes its
 * stack trace to a new file under the app's files directory, then passes it on to the kept
 * handler. init must have run before a crash, or no file is written.
 */
package com.privilia.youji.yoki.exception;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.PrintWriter;

/**
 * 未捕获异常处理：把崩溃信息写到 files/crash 下的日志文件，再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Created eagerly, so getInstance always returns this one object, and a later init overwrites
     * its context.
     */
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // 再次 init 时不能把自己当作原来的处理器
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("CrashHandler", "crash in " + thread.getName(), ex);
        try {
            File dir = new File(mContext.getFilesDir(), "crash");
            dir.mkdirs();
            // Each crash gets its own file named crash-<millis>.log, so an earlier log is not
            // overwritten.
            PrintWriter writer = new PrintWriter(new File(dir, "crash-" + System.currentTimeMillis() + ".log"), "UTF-8");
            ex.printStackTrace(writer);
            writer.close();
        } catch (Exception e) {
            // Any failure while writing is printed and swallowed, including the
            // NullPointerException from a null mContext when init never ran, so the handoff below
            // still happens.
            e.printStackTrace();
        }
        // When no earlier handler existed, the method just returns after writing the file.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
