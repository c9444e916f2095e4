package com.lanravio.oauth.sina;

/**
 * An error of the Weibo authorization dialog.
 */
public class WeiboDialogError extends Throwable {

	private static final long serialVersionUID = 1L;

	public WeiboDialogError(String message) {
		super(message);
	}
}
