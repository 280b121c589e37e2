package com.oa.eastfirst.activity;

import android.os.Handler;
import android.os.Message;

import com.oa.eastfirst.dialog.ImageShareDialog.ShareMenuDialog;

class NewsDetailHandler extends Handler {

    final NewsDetailActivity activity;

    NewsDetailHandler(NewsDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // With no images, no dialog is shown. msg.what is passed on unchanged as the share menu
        // type.
        if (activity.imageList == null || activity.imageList.size() == 0) {
            return;
        }
        ShareMenuDialog builder = new ShareMenuDialog(activity);
        builder.setImageList(activity.imageList);
        builder.setType(msg.what);
        builder.build().show();
    }
}
