/*
 * ValueCallback for the result of JavaScript run in NewsDetailActivity's web view. The value is
 * cast to String and passed to the empty onScriptResult, so the result is dropped.
 */
package com.oa.eastfirst.activity;

import android.webkit.ValueCallback;

// JavaScript结果回调
class NoOpScriptCallback implements ValueCallback {
    final NewsDetailActivity activity;

    NoOpScriptCallback(NewsDetailActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Casts the script result to String and hands it to a handler that does nothing.
     */
    public void onReceiveValue(Object value) {
        this.onScriptResult((String)value);
    }

    public void onScriptResult(String result) {
    }
}
