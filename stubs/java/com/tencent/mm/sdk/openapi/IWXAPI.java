// Stand-in for the WeChat SDK's IWXAPI (com.tencent.mm.sdk.openapi), with only what the app calls.
package com.tencent.mm.sdk.openapi;

/**
 * The real IWXAPI has no sendImage; pictures go out through sendReq with a SendMessageToWX.Req.
 */
public interface IWXAPI {
	/**
	 * Registers the app id with the WeChat client. True when the client accepted it.
	 */
	boolean registerApp(String appId);

	/**
	 * Sends a picture to a WeChat chat (scene 0) or to the moments timeline (scene 1).
	 */
	boolean sendImage(String imagePath, int scene);
}
