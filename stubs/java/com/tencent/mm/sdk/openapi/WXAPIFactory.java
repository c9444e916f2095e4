// Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi), with only what the app calls.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
	/** Pictures handed to WeChat, as {imagePath, scene}, in order. */
	public static final List<String[]> SENT = new ArrayList<String[]>();

	/**
	 * There is no WeChat client behind this stand-in: registration is never accepted, and a sent
	 * picture is only recorded.
	 */
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				// Ignores appId; the real call answers true when an installed WeChat client
				// accepts it.
				return false;
			}

			@Override
			public boolean sendImage(String imagePath, int scene) {
				SENT.add(new String[] { imagePath, String.valueOf(scene) });
				return true;
			}
		};
	}
}
