package com.oa.eastfirst.activity;

import android.os.Handler;
import android.os.Message;

import com.oa.eastfirst.dialog.ImageShareDialog;

class NewsDetailHandler extends Handler {

    final NewsDetailActivity activity;

    NewsDetailHandler(NewsDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // With no images, no dialog is shown. msg.what is passed on unchanged as the
        // index of the image to open.
        if (activity.imageList == null || activity.imageList.size() == 0) {
            return;
        }
        ImageShareDialog.Builder builder = new ImageShareDialog.Builder(activity);
        builder.setImageList(activity.imageList);
        builder.setIndex(msg.what);
        builder.build().show();
    }
}
