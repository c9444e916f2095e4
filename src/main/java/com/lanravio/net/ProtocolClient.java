package com.lanravio.net;

import android.content.Context;

import com.lanravio.config.Configuration;
import com.lanravio.models.User;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Synchronous client of the app server: every call is one POST to the server address, so it must
 * run off the UI thread. The address is the system property "lanravio.server", read on every
 * request.
 *
 * The result is never null. A reply with HTTP 200 and a body that is a JSON object gives status
 * true and json = the body, whatever the server's code (HttpErrorUtil.parseWrongResult copies a
 * non-zero code and its msg). Anything else gives status false, json "" and a transport code:
 * -1 no network, -2 connect timeout, -4 read timeout or other I/O failure, 999 HTTP status not
 * 200 or a body that is not a JSON object, 1000 anything else. Errors are not reported to the
 * observers here; the business layer does that.
 */
public class ProtocolClient {
	private static final String DEFAULT_SERVER = "http://127.0.0.1:8765/";
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 15000;
	private static final String CRLF = "\r\n";

	private static final int CODE_NO_NETWORK = -1;
	private static final int CODE_CONNECT_TIMEOUT = -2;
	private static final int CODE_IO = -4;
	private static final int CODE_BAD_REPLY = 999;
	private static final int CODE_OTHER = 1000;

	private static String getServerUrl() {
		return System.getProperty("lanravio.server", DEFAULT_SERVER);
	}

	/**
	 * Sends the params as application/x-www-form-urlencoded UTF-8, in the map's order (callers
	 * pass a TreeMap, so sorted by key). A null value is sent empty.
	 */
	public static HttpResult postFormData(Context context, Map<String, String> params) {
		try {
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(valueOf(entry.getValue()), "UTF-8"));
			}
			return post(context, "application/x-www-form-urlencoded; charset=UTF-8",
					sb.toString().getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			return failed(CODE_OTHER);
		}
	}

	/**
	 * Sends multipart/form-data: one text part per param (in the map's order), then one part per
	 * non-null FormFile, named by its form field name.
	 */
	public static HttpResult postWithFile(Context context, Map<String, String> params,
			FormFile[] files) {
		String boundary = "----LanravioBoundary" + System.currentTimeMillis();
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				write(body, "--" + boundary + CRLF);
				write(body, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + CRLF);
				write(body, CRLF);
				write(body, valueOf(entry.getValue()) + CRLF);
			}
			if (files != null) {
				for (FormFile file : files) {
					if (file == null) {
						continue;
					}
					write(body, "--" + boundary + CRLF);
					write(body, "Content-Disposition: form-data; name=\"" + file.getParameterName()
							+ "\"; filename=\"" + file.getFilename() + "\"" + CRLF);
					write(body, "Content-Type: " + file.getContentType() + CRLF);
					write(body, CRLF);
					body.write(file.getData());
					write(body, CRLF);
				}
			}
			write(body, "--" + boundary + "--" + CRLF);
			return post(context, "multipart/form-data; boundary=" + boundary, body.toByteArray());
		} catch (IOException e) {
			return failed(CODE_OTHER);
		}
	}

	private static HttpResult post(Context context, String contentType, byte[] body) {
		if (!NetWorkInfoUtil.isConencting(context)) {
			return failed(CODE_NO_NETWORK);
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(getServerUrl()).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setFixedLengthStreamingMode(body.length);
			conn.setRequestProperty("Content-Type", contentType);
			// The session is the cu/cs pair from the login reply; there is none before login.
			User user = Configuration.getConfiguration().getUser();
			if (user != null && user.getCu() != null && !"".equals(user.getCu())) {
				conn.setRequestProperty("Cookie", "cu=" + user.getCu() + "; cs=" + valueOf(user.getCs()));
			}
			try {
				conn.connect();
			} catch (SocketTimeoutException e) {
				return failed(CODE_CONNECT_TIMEOUT);
			}
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return failed(CODE_BAD_REPLY);
			}
			String reply = read(conn.getInputStream());
			if ("".equals(reply) || !isJsonObject(reply)) {
				return failed(CODE_BAD_REPLY);
			}
			HttpResult result = new HttpResult();
			result.setJson(reply);
			result.setStatus(true);
			HttpErrorUtil.parseWrongResult(reply, result);
			return result;
		} catch (IOException e) {
			return failed(CODE_IO);
		} catch (Exception e) {
			return failed(CODE_OTHER);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static HttpResult failed(int code) {
		HttpResult result = new HttpResult();
		result.setStatus(false);
		result.setCode(code);
		return result;
	}

	private static boolean isJsonObject(String text) {
		try {
			new JSONObject(text);
			return true;
		} catch (JSONException e) {
			return false;
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		try {
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		return out.toString("UTF-8");
	}

	private static void write(ByteArrayOutputStream out, String text) throws IOException {
		out.write(text.getBytes("UTF-8"));
	}

	private static String valueOf(String value) {
		return value == null ? "" : value;
	}
}
