// Stand-in for the app's server (it can't be had): one request's fields, file parts and session.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fields come from the query string and from a form-urlencoded or multipart/form-data body. A
 * field that is absent, empty or "null" reads as "".
 */
class Request {
	/** A file part of a multipart body. */
	static class Upload {
		final String field;
		final String filename;
		final byte[] data;

		Upload(String field, String filename, byte[] data) {
			this.field = field;
			this.filename = filename;
			this.data = data;
		}
	}

	private static final Pattern NAME = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

	final Map<String, String> fields = new HashMap<String, String>();
	final List<Upload> uploads = new ArrayList<Upload>();
	final Map<String, String> cookies = new HashMap<String, String>();
	/** The session user, or null. */
	State.User user;

	static Request parse(HttpExchange exchange, byte[] body) throws UnsupportedEncodingException {
		Request r = new Request();
		r.parseForm(exchange.getRequestURI().getRawQuery());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
			r.parseMultipart(body, boundary(type));
		} else {
			r.parseForm(new String(body, StandardCharsets.ISO_8859_1));
		}
		List<String> cookieHeaders = exchange.getRequestHeaders().get("Cookie");
		if (cookieHeaders != null) {
			for (String header : cookieHeaders) {
				for (String pair : header.split(";")) {
					int eq = pair.indexOf('=');
					if (eq > 0) {
						r.cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
					}
				}
			}
		}
		return r;
	}

	/** The field's value, "" when absent, empty or "null". */
	String get(String key) {
		String value = fields.get(key);
		return value == null || "null".equals(value) ? "" : value;
	}

	/** The field as an int, or def when it is not a number. */
	int getInt(String key, int def) {
		try {
			return Integer.parseInt(get(key).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** A session value from the Cookie header, or from a form field of the same name. */
	String cookie(String key) {
		String value = cookies.get(key);
		return value != null ? value : get(key);
	}

	/** The session user; without one the method fails with 1001. */
	State.User need() {
		if (user == null) {
			throw new StubServer.Fail(StubServer.NOT_LOGGED_IN, "请先登录");
		}
		return user;
	}

	/** The first file part, preferring the given field name, or null. */
	Upload upload(String field) {
		for (Upload u : uploads) {
			if (u.field.equals(field)) {
				return u;
			}
		}
		return uploads.isEmpty() ? null : uploads.get(0);
	}

	private void parseForm(String text) throws UnsupportedEncodingException {
		if (text == null || text.length() == 0) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq >= 0 ? pair.substring(0, eq) : pair;
			String value = eq >= 0 ? pair.substring(eq + 1) : "";
			fields.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
	}

	private static String boundary(String type) {
		for (String part : type.split(";")) {
			part = part.trim();
			if (part.startsWith("boundary=")) {
				String b = part.substring("boundary=".length());
				return b.startsWith("\"") && b.endsWith("\"") && b.length() > 1 ? b.substring(1, b.length() - 1) : b;
			}
		}
		return "";
	}

	/** Splits the body at "--boundary"; each part is headers, a blank line, then its bytes. */
	private void parseMultipart(byte[] body, String boundary) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2;
			int next = indexOf(body, delimiter, start);
			if (next < 0) {
				break;
			}
			int end = next - 2;
			int headEnd = indexOf(body, blank, start);
			if (headEnd >= 0 && headEnd + 4 <= end) {
				String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
				byte[] content = Arrays.copyOfRange(body, headEnd + 4, end);
				Matcher name = NAME.matcher(head);
				Matcher filename = FILENAME.matcher(head);
				if (name.find()) {
					if (filename.find()) {
						uploads.add(new Upload(name.group(1), filename.group(1), content));
					} else {
						fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
					}
				}
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
