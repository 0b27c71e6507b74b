/*
 * Runs every execute call on one process-wide cached pool, which makes threads as needed and
 * reuses idle ones. All its threads are daemons named pangayi-pool, so running tasks do not keep
 * the JVM from exiting.
 */
package com.ws.pangayi.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ThreadPoolUtils {
	// 全局共用的线程池，守护线程不阻止进程退出
	private static final ExecutorService POOL = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "pangayi-pool");
			t.setDaemon(true);
			return t;
		}
	});

	public static void execute(Runnable runnable) {
		POOL.execute(runnable);
	}
}
