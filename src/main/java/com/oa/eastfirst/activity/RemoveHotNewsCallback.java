/*
 * A ScriptResultCallback subclass with no added behaviour; all of its handling is inherited.
 */
package com.oa.eastfirst.activity;

// 删除“热点新闻”标题脚本的返回值; nothing is done with it.
class RemoveHotNewsCallback extends ScriptResultCallback {
    RemoveHotNewsCallback(NewsDetailActivity activity) {
        super(activity);
    }
}
