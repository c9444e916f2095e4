/*
 * Callbacks for a Weibo request: the response text, an I/O failure or a Weibo error.
 */
package com.lanravio.oauth.sina.net;

import com.lanravio.oauth.sina.WeiboException;

import java.io.IOException;

public interface RequestListener {
    void onComplete(String response);
    void onIOException(IOException e);
    void onError(WeiboException e);
}
