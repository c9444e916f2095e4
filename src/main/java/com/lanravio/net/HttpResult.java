package com.lanravio.net;

/**
 * Result of one server call. A new result has json "", status false, code 0 and no data.
 * ProtocolClient sets status true whenever a reply body arrived, whatever the server's code; the
 * business layer then attaches the parsed data.
 */
public class HttpResult {
	/** The raw reply body, "" when there is none. */
	private String json = "";
	private boolean status = false;
	private int code = 0;
	private String msg = "";
	/** True when the body is a protocol reply (a JSON object with a code). */
	private boolean validData = false;
	private Object data;
	private HttpError mHttpError;

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}

	public boolean getStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public boolean isValidData() {
		return validData;
	}

	public void setValidData(boolean validData) {
		this.validData = validData;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	/**
	 * Builds the error from the current code and msg, replacing any earlier one.
	 */
	public void setHttpError() {
		mHttpError = new HttpError(code, msg);
	}

	/**
	 * Null until setHttpError() has run.
	 */
	public HttpError getmHttpError() {
		return mHttpError;
	}
}
