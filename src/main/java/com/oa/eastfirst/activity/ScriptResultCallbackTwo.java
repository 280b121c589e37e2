package com.oa.eastfirst.activity;

import android.webkit.ValueCallback;

// JavaScript结果回调
class ScriptResultCallbackTwo implements ValueCallback {
    final NewsDetailActivity activity;

    ScriptResultCallbackTwo(NewsDetailActivity activity) {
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
