/*
 * Uploads one file, or a set of files plus form fields, on a worker thread and posts the reply to
 * a Handler. The first two constructors set a single file, the second also giving it a name. The
 * third sets the field and file maps. run picks the map upload whenever files is non-null.
 */
package com.ws.pangayi.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.util.Map;

public class UploadFileThread implements Runnable {
	Handler handler;
	String url;
	File file;
	String message = "";
	int what;
	Map<String, String> params;
	Map<String, File> files;
	String postFileName;
	String fileName;

	/**
	 * fileName stays null here, so the single-file upload receives no explicit name.
	 */
	public UploadFileThread(String url, Handler handler, File file, int what) {
		this.handler = handler;
		this.file = file;
		this.url = url;
		this.what = what;
	}

	public UploadFileThread(String url, Handler handler, File file,
			String fileName, int what) {
		this.handler = handler;
		this.file = file;
		this.url = url;
		this.what = what;
		this.fileName = fileName;
	}

	public UploadFileThread(String url, Handler handler,
			Map<String, String> params, Map<String, File> files,
			String postFileName, int what) {
		this.handler = handler;
		this.params = params;
		this.files = files;
		this.postFileName = postFileName;
		this.url = url;
		this.what = what;
	}

	@Override
	public void run() {
		// Looper.prepare throws if the thread already has a looper, so each run needs a thread
		// that has not prepared one.
		Looper.prepare();
		// built with the maps: their fields and files are uploaded
		String json = files != null ? HttpRequest.testUpload(url, params, files, postFileName)
				: HttpRequest.testUpload(url, file, fileName);
		Log.e("上传图片json", String.valueOf(json));
		// A null reply becomes what -2 with a fixed failure text, never the caller's code.
		if (json == null) {
			Message msg = handler.obtainMessage();
			msg.obj = "请求失败";
			msg.what = -2;
			handler.sendMessage(msg);
		} else {
			// the reply goes to the caller under its request code
			handler.sendMessage(handler.obtainMessage(what, json));
		}
	}
}
