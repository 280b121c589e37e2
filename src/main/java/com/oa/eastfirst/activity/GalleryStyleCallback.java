/*
 * Adds nothing to ScriptResultCallback; it only passes the activity up.
 */
package com.oa.eastfirst.activity;

// 去掉图集样式脚本的返回值; nothing is done with it.
class GalleryStyleCallback extends ScriptResultCallback {
    GalleryStyleCallback(NewsDetailActivity activity) {
        super(activity);
    }
}
