/*
 * Helpers that mark an HttpResult as failed: one reports the error to the shared exception
 * observer, the other reads code and msg from a JSON error body.
 */
package com.lanravio.net;

import com.lanravio.FansApplication;
import com.lanravio.listener.ExceptionObservable;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpErrorUtil {
	public static void callbackError(final HttpResult mHttpResult, final String className) {
		if (mHttpResult != null) {
			mHttpResult.setHttpError();
			// Observers are notified through the application Handler, not on the caller's thread.
			FansApplication.getHandler().post(new Runnable() {

				@Override
				public void run() {
					ExceptionObservable mExceptionObservable = ExceptionObservable
							.getExceptionObservable();
					mExceptionObservable.notifyObservers(
							mHttpResult.getmHttpError(), className);

				}

			});
		}
	}
	public static void parseWrongResult(String content, HttpResult data) {
		String code;
		JSONObject jsonAll;
		try {
			if(data == null){
				data = new HttpResult();
				data.setStatus(false);
			}
			if(content == null || "".equals(content)){
				data.setValidData(false);
				return;
			}
			jsonAll = new JSONObject(content);
			code = jsonAll.getString("code");
			// A code of "0" leaves code and msg unset; empty content only marks data invalid and
			// returns before any parsing.
			if(!"0".equals(code)){
				data.setCode(Integer.parseInt(code));
				data.setMsg(jsonAll.getString("msg"));
			}
			data.setValidData(true);
			data.setHttpError();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
