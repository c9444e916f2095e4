package com.lanravio.net;

/**
 * The error code and message of one request, handed to the exception observers. Code 0 means no
 * error; -1, -2, -4, 999 and 1000 are transport failures (see ProtocolClient); other codes come
 * from the server.
 */
public class HttpError {
	private int code;
	private String msg;

	public HttpError(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}
}
