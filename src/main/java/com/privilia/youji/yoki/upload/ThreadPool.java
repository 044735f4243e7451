/*
 * Runs tasks on a ThreadPoolExecutor whose core size is the running count. Extra tasks wait in a
 * queue sized by maxThreadCount, and more threads start only once that queue is full, up to a
 * fixed 20. With the defaults, 2 tasks run and 40 wait, and further tasks add threads until 20
 * run. Past that, the oldest waiting task is dropped without notice.
 */
package com.privilia.youji.yoki.upload;

import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPool {
	private static final int MAX_THREAD_COUNT_DEFAULT = 40;
	private static final int RUNING_THREAD_COUNT_DEFAULT = 2;
	private AbstractExecutorService mPool = null;

	private final int maxThreadCount;
	private final int runingThreadCount;

	public ThreadPool() {
		maxThreadCount = MAX_THREAD_COUNT_DEFAULT;
		runingThreadCount = RUNING_THREAD_COUNT_DEFAULT;
		mPool = new ThreadPoolExecutor(runingThreadCount, 20, 15L,
				TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(
						maxThreadCount),
				new ThreadPoolExecutor.DiscardOldestPolicy());
	}

	public ThreadPool(int aRuningThreadCount, int aMaxThreadCount) {
		maxThreadCount = aMaxThreadCount;
		runingThreadCount = aRuningThreadCount;
		mPool = new ThreadPoolExecutor(runingThreadCount, 20, 15L,
				TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(
						maxThreadCount),
				new ThreadPoolExecutor.DiscardOldestPolicy());
	}

	public void execute(Runnable r) {
		mPool.execute(r);
	}

	public void shutdown() {
		if (mPool != null) {
			mPool.shutdown();
		}
	}

	public void shutdownRightnow() {
		if (mPool != null) {
			mPool.shutdownNow();
			try {
				// Running tasks are interrupted by shutdownNow, and this wait lasts at most one
				// microsecond, so the method returns almost at once.
				mPool.awaitTermination(1, TimeUnit.MICROSECONDS);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
