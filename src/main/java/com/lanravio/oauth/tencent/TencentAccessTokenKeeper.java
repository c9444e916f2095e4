/*
 * Saves, reads and clears a Tencent OAuthV2 token (access token, expiry, open id, open key) in one
 * SharedPreferences file; keepAccessToken writes what readAccessToken later rebuilds.
 */
package com.lanravio.oauth.tencent;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.weibo.oauthv2.OAuthV2;

public class TencentAccessTokenKeeper {
    private static final String PREFERENCES_NAME_TENCENT = "tencent_access_token_keeper";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_EXPIRES = "expires_in";
    private static final String KEY_OPENID = "open_id";
    private static final String KEY_OPENKEY = "open_key";

    /**
     * Stores all four values in a single commit, so a later read sees them together.
     */
    public static void keepAccessToken(Context context, OAuthV2 mOAuthV2) {
        SharedPreferences pref = context.getSharedPreferences(
                PREFERENCES_NAME_TENCENT, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_TOKEN, mOAuthV2.getAccessToken());
        editor.putString(KEY_EXPIRES, mOAuthV2.getExpiresIn());
        editor.putString(KEY_OPENID, mOAuthV2.getOpenid());
        editor.putString(KEY_OPENKEY, mOAuthV2.getOpenkey());
        // commit writes synchronously and blocks the caller until the file is saved.
        editor.commit();
    }

    /**
     * 清空sharepreference
     *
     * @param context
     */
    public static void clear(Context context) {
        // Removes every key in this preferences file, so the next readAccessToken returns empty
        // fields.
        SharedPreferences pref = context.getSharedPreferences(
                PREFERENCES_NAME_TENCENT, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Always returns a new OAuthV2; each missing key is read as an empty string, so with nothing
     * saved the caller gets an object with empty fields rather than null.
     */
    public static OAuthV2 readAccessToken(Context context) {
    	OAuthV2 mOAuthV2 = new OAuthV2();
        SharedPreferences pref = context.getSharedPreferences(
                PREFERENCES_NAME_TENCENT, Context.MODE_APPEND);
        mOAuthV2.setAccessToken(pref.getString(KEY_TOKEN, ""));
        mOAuthV2.setExpiresIn(pref.getString(KEY_EXPIRES, ""));
        mOAuthV2.setOpenid(pref.getString(KEY_OPENID, ""));
        mOAuthV2.setOpenkey(pref.getString(KEY_OPENKEY, ""));
        return mOAuthV2;
    }
}
