/*
 * Handles JavaScript results for the detail page: onReceiveValue casts each value to String and
 * forwards it to onScriptResult.
 */
package com.oa.eastfirst.activity;

import android.webkit.ValueCallback;

// 其他JavaScript返回值
class ScriptResultCallback implements ValueCallback {
    final NewsDetailActivity activity;

    ScriptResultCallback(NewsDetailActivity activity) {
        super();
        this.activity = activity;
    }

    public void onReceiveValue(Object value) {
        this.onScriptResult((String)value);
    }

    public void onScriptResult(String result) {
    }
}
