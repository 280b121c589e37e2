package com.sina.weibo.sdk.net;

// Stand-in for the Weibo SDK's request listener.

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {

    void onComplete(String response);

    void onWeiboException(WeiboException e);
}
