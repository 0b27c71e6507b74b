/*
 * Process-wide crash logger. init installs the singleton as the default uncaught-exception handler
 * and remembers the handler that was there before. On a crash, uncaughtException first writes a
 * log file under HomeApplication's SDCARDROOT and then passes the throwable on, so the usual crash
 * handling still happens.
 */
package com.ws.pangayi.tools;

import android.content.Context;

import com.ws.pangayi.HomeApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常处理：把崩溃日志写到 SD 卡目录，再交给原来的处理器
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static ExceptionHandler instance;
	private Thread.UncaughtExceptionHandler defaultHandler;

	private ExceptionHandler() {
	}

	public static synchronized ExceptionHandler getInstanceMyCrashHandler() {
		if (instance == null) {
			// Created on first use under the class lock, so concurrent callers share one instance.
			instance = new ExceptionHandler();
		}
		return instance;
	}

	public void init(Context context) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// 重复 init 时不能把自己当作原来的处理器，否则会无限递归
		if (current != this) {
			defaultHandler = current;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		saveCrashLog(thread, ex);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		} else {
			// With no earlier handler, it prints a message in the JVM's default format followed by
			// the stack trace.
			System.err.print("Exception in thread \"" + thread.getName() + "\" ");
			ex.printStackTrace(System.err);
		}
	}

	private void saveCrashLog(Thread thread, Throwable ex) {
		HomeApplication app = HomeApplication.getInstance();
		// A crash that happens before the application object or its directory exists is not
		// logged, only passed on.
		if (app == null || app.SDCARDROOT == null) {
			return;
		}
		Date now = new Date();
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(now);
		// Milliseconds in the file name stop two crashes in the same second from writing to the
		// same file.
		String name = "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.CHINA).format(now) + ".log";
		File dir = new File(app.SDCARDROOT);
		dir.mkdirs();
		try {
			PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(new File(dir, name)), "UTF-8"));
			try {
				writer.println("时间: " + time);
				writer.println("线程: " + thread.getName());
				ex.printStackTrace(writer);
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
