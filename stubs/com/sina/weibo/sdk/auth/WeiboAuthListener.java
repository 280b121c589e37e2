package com.sina.weibo.sdk.auth;

// Stand-in for the Weibo SDK's authorisation listener.

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {

    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onCancel();
}
