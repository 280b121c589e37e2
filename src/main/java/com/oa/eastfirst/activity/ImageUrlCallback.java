/*
 * Subclass of ScriptResultCallback with no behaviour of its own; it forwards the
 * NewsDetailActivity.
 */
package com.oa.eastfirst.activity;

// 读取首图地址脚本的返回值（地址经 imagelistner.getImage 送回）; nothing is done with it.
class ImageUrlCallback extends ScriptResultCallback {
    ImageUrlCallback(NewsDetailActivity activity) {
        super(activity);
    }
}
