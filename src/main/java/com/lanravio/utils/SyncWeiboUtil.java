/*
 * Posts to weibo on a background thread and reports the outcome on the UI thread. doInBackground
 * picks the service by user type and returns TRUE, FALSE or null. onPostExecute turns a non-null
 * result into a success or failure toast for that service.
 */
package com.lanravio.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.lanravio.R;
import com.lanravio.config.Configuration;
import com.lanravio.oauth.sina.Weibo;
import com.lanravio.oauth.sina.WeiboException;
import com.lanravio.oauth.sina.net.RequestListener;
import com.lanravio.oauth.tencent.TencentAccessTokenKeeper;

import com.tencent.weibo.oauthv2.OAuthV2Client;

import java.io.IOException;

/**
 * Posts a text, with a picture if given, to the current user's weibo: Sina Weibo for user type
 * "sina", Tencent Weibo for "qq". The picture may be a remote URL, a local path or "" for none.
 * An empty text, or any other user type, posts nothing. The result is shown as a toast.
 */
public class SyncWeiboUtil extends AsyncTask<Void, Void, Boolean> {
	private Context mContext;
	private String mContent;
	private String mPicPath;
	private String mUsertype;

	public SyncWeiboUtil(Context context, String content, String picPath) {
		mContext = context;
		mContent = content;
		mPicPath = picPath;
		// The user type is read once, here, so a task posts for the user who was current when it
		// was built.
		mUsertype = Configuration.getConfiguration().getUser().getUsertype();
	}

	/**
	 * Returns null when nothing was posted, otherwise whether the post went through.
	 */
	@Override
	protected Boolean doInBackground(Void... params) {
		if (mContent == null || mContent.length() == 0) {
			return null;
		}
		if ("sina".equals(mUsertype)) {
			// A one-element array lets the anonymous listener store the outcome. It starts false;
			// the listener sets it true on completion and false on either error.
			final boolean[] ok = new boolean[1];
			Weibo.getInstance().update(mContext, mContent, mPicPath, new RequestListener() {
				@Override
				public void onComplete(String response) {
					ok[0] = true;
				}

				@Override
				public void onIOException(IOException e) {
					ok[0] = false;
				}

				@Override
				public void onError(WeiboException e) {
					ok[0] = false;
				}
			});
			return ok[0];
		} else if ("qq".equals(mUsertype)) {
			// The boolean from add is boxed and becomes the task's result.
			return OAuthV2Client.add(TencentAccessTokenKeeper.readAccessToken(mContext), mContent, mPicPath);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// Null means the task posted nothing, so no toast is shown.
		if (result == null) {
			return;
		}
		if ("sina".equals(mUsertype)) {
			ToastUtil.shortToast(mContext, result ? R.string.sync_sina_weibo_success : R.string.sync_sina_weibo_fail);
		} else {
			ToastUtil.shortToast(mContext, result ? R.string.sync_tencent_weibo_success : R.string.sync_tencent_weibo_fail);
		}
	}
}
