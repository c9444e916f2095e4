/*
 * Callbacks that end a Weibo authorization: a result Bundle, a dialog error, a Weibo exception or
 * cancellation.
 */
package com.lanravio.oauth.sina;

import android.os.Bundle;

public interface WeiboAuthListener {
	public void onComplete(Bundle values);
	public void onError(WeiboDialogError e);
	public void onWeiboException(WeiboException e);
	public void onCancel();
}
