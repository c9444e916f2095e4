// Stand-in for the Tencent Weibo SDK's OAuth 2 token holder; only the members the app uses.
package com.tencent.weibo.oauthv2;

/**
 * The token fields of a Tencent Weibo authorization, all strings.
 */
public class OAuthV2 {
	private String accessToken;
	private String expiresIn;
	private String openid;
	private String openkey;

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getExpiresIn() {
		return expiresIn;
	}

	public void setExpiresIn(String expiresIn) {
		this.expiresIn = expiresIn;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getOpenkey() {
		return openkey;
	}

	public void setOpenkey(String openkey) {
		this.openkey = openkey;
	}
}
