/*
 * Same as its parent ScriptResultCallback; the constructor just forwards the activity.
 */
package com.oa.eastfirst.activity;

// 绑定图片点击脚本的返回值; nothing is done with it.
class ImageClickCallback extends ScriptResultCallback {
    ImageClickCallback(NewsDetailActivity activity) {
        super(activity);
    }
}
