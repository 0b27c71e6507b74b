/*
 * Small HttpURLConnection client. Every request gets its connection from open, which sets the
 * timeouts, turns off caching and can redirect to the host named in the pangayi.server system
 * property. Every request reads the answer through readReply, which returns the body as UTF-8 text
 * for 2xx codes and null for any other code. doGet and doPost pass IOException on to the caller,
 * while testUpload turns any IOException into null. Each call disconnects its own connection in
 * finally.
 */
package com.ws.pangayi.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;

public class HttpRequest {
	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;

	/**
	 * GET 请求，返回服务器应答内容；服务器返回错误状态时为 null
	 */
	public static String doGet(String url) throws IOException {
		HttpURLConnection conn = open(url);
		try {
			conn.setRequestMethod("GET");
			return readReply(conn);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * POST 请求，params 作为请求体（JSON）；服务器返回错误状态时为 null
	 */
	public static String doPost(String url, String params) throws IOException {
		HttpURLConnection conn = open(url);
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
			byte[] body = params.getBytes("UTF-8");
			// Content-Length is the UTF-8 byte count, not params.length(): two Chinese characters
			// have length 2 but take 6 bytes.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
			return readReply(conn);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * 以 multipart/form-data 上传文件，返回服务器应答内容；任何失败都返回 null
	 */
	public static String testUpload(String url, File file, String fileName) {
		// Sends the single file under the field name "file", with no text fields.
		return testUpload(url, null, Collections.singletonMap("file", file), fileName);
	}

	/**
	 * 以 multipart/form-data 上传：params 为文本字段，files 的每个文件以其键为字段名；fileName 为上传的文件名，
	 * 为 null 时用文件本身的名字。返回服务器应答内容；任何失败都返回 null
	 */
	public static String testUpload(String url, Map<String, String> params, Map<String, File> files, String fileName) {
		// The timestamp makes the boundary differ from one upload to the next; the parts split
		// correctly only if no field or file contains this exact text.
		String boundary = "----PangayiBoundary" + System.currentTimeMillis();
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			// Chunked mode sends the body without knowing its total length in advance, so file
			// contents are not collected in memory first.
			conn.setChunkedStreamingMode(0);
			OutputStream out = conn.getOutputStream();
			try {
				if (params != null) {
					for (Map.Entry<String, String> param : params.entrySet()) {
						out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
								+ "\"\r\n\r\n" + param.getValue() + "\r\n").getBytes("UTF-8"));
					}
				}
				for (Map.Entry<String, File> part : files.entrySet()) {
					File file = part.getValue();
					// A non-null fileName is used for every file part, so with several files all
					// of them carry that same name.
					String name = fileName != null ? fileName : file.getName();
					String head = "--" + boundary + "\r\n"
							+ "Content-Disposition: form-data; name=\"" + part.getKey() + "\"; filename=\"" + name + "\"\r\n"
							+ "Content-Type: application/octet-stream\r\n\r\n";
					out.write(head.getBytes("UTF-8"));
					InputStream in = new FileInputStream(file);
					try {
						byte[] buf = new byte[8192];
						int n;
						while ((n = in.read(buf)) != -1) {
							out.write(buf, 0, n);
						}
					} finally {
						in.close();
					}
					out.write("\r\n".getBytes("UTF-8"));
				}
				// The boundary followed by "--" closes the multipart body after the last part.
				out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			} finally {
				out.close();
			}
			return readReply(conn);
		} catch (IOException e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 设置了 pangayi.server 时，请求发往该服务器，保留原地址的路径和参数
	 */
	private static HttpURLConnection open(String url) throws IOException {
		URL target = new URL(url);
		String server = System.getProperty("pangayi.server");
		// The server replaces only the scheme, host and port, and getFile keeps the path and
		// query, so /a/b?x=1 is appended unchanged. A trailing slash on the server is dropped
		// first because getFile already starts with one.
		if (server != null && server.length() > 0) {
			if (server.endsWith("/")) {
				server = server.substring(0, server.length() - 1);
			}
			target = new URL(server + target.getFile());
		}
		HttpURLConnection conn = (HttpURLConnection) target.openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setUseCaches(false);
		return conn;
	}

	private static String readReply(HttpURLConnection conn) throws IOException {
		int code = conn.getResponseCode();
		if (code < 200 || code >= 300) {
			// The error body is closed without being read, so callers see only null and never the
			// status code.
			InputStream err = conn.getErrorStream();
			if (err != null) {
				err.close();
			}
			return null;
		}
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bytes.write(buf, 0, n);
			}
			return new String(bytes.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}
}
