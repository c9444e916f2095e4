package com.lanravio.oauth.sina;

/**
 * A failure reported by Weibo for a request or an authorization.
 */
public class WeiboException extends Exception {

	private static final long serialVersionUID = 1L;

	public WeiboException() {
		super();
	}

	public WeiboException(String message) {
		super(message);
	}
}
