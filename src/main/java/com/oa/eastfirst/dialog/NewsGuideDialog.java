/*
 * A full-screen dialog built from one layout whose root view is the only click target; clicking it
 * closes the dialog.
 */
package com.oa.eastfirst.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import cn.dahe.HeNanTouTiao.R;

/**
 * Hint overlay shown the first time an article is opened; a tap anywhere closes it.
 */
public class NewsGuideDialog extends Dialog {

    public NewsGuideDialog(Context context) {
        super(context, R.style.H4Dialog_FullScreen);
        setContentView(R.layout.news_guide_dialog);
        findViewById(R.id.news_guide_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
