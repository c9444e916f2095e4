package com.lanravio.models;

/** Outcome of lighting, joining, leaving or stealing: success, whether to offer sharing, and the code. */
public class SuccessAndShare {
	private boolean success;
	private boolean share;
	private String code;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public boolean isShare() {
		return share;
	}

	public void setShare(boolean share) {
		this.share = share;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
