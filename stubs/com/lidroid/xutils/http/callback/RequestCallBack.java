package com.lidroid.xutils.http.callback;

// Stand-in for xUtils 2's RequestCallBack; both methods are called on the main thread.

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
