/*
 * Inherits ScriptResultCallback unchanged; this class only gives the script's callback its own
 * type.
 */
package com.oa.eastfirst.activity;

// 删除网页自带图片浏览层脚本的返回值; nothing is done with it.
class PswpRemoveCallback extends ScriptResultCallback {
    PswpRemoveCallback(NewsDetailActivity activity) {
        super(activity);
    }
}
