// Stand-in for ksoap2's org.ksoap2.transport.HttpTransportSE (not served by any registry).
// Posts an envelope over HTTP and reads the reply into it. When the system property pangayi.server
// is set (e.g. http://127.0.0.1:8765), the request goes to that server with the URL's own path and
// query; otherwise to the URL as written.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.serialization.SoapSerializationEnvelope;

public class HttpTransportSE {

	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(target()).openConnection();
		try {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			conn.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			OutputStream out = conn.getOutputStream();
			try {
				envelope.write(out);
			} finally {
				out.close();
			}
			int code = conn.getResponseCode();
			// Any status but 200 throws before the body is read, so a fault sent with HTTP 500
			// never reaches parse; ksoap2 reads the envelope of such a reply and throws its
			// SoapFault.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " " + conn.getResponseMessage());
			}
			InputStream in = conn.getInputStream();
			try {
				envelope.parse(in);
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	private String target() throws IOException {
		String server = System.getProperty("pangayi.server");
		if (server == null || server.isEmpty()) {
			return url;
		}
		if (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		return server + new URL(url).getFile();
	}
}
