/*
 * The Builder collects push info and one click listener. create then builds the dialog, fills the
 * title and message from the push info and attaches the listener to both buttons.
 */
package com.oa.eastfirst.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.dahe.HeNanTouTiao.R;

import com.oa.eastfirst.domain.NewsPushInfo;

/**
 * Dialog offering a pushed article: btn_ok (view) and btn_cancel (ignore) both go to the click
 * listener given to the Builder, which opens the article of the push info on btn_ok.
 */
public class PushDialog extends Dialog {

    public PushDialog(Context context) {
        // Sets no layout; the content comes only from Builder.create.
        super(context, R.style.H4Dialog);
    }

    public static class Builder {
        private final Context context;
        private NewsPushInfo pushInfo;
        private View.OnClickListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setPushInfo(NewsPushInfo pushInfo) {
            this.pushInfo = pushInfo;
            return this;
        }

        public Builder setOnClickListener(View.OnClickListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * setPushInfo must be called first, since the title and content are read from it here.
         * Neither button closes the dialog here, so the shared listener must tell the buttons
         * apart by the clicked view and dismiss the dialog itself.
         */
        public PushDialog create() {
            PushDialog dialog = new PushDialog(context);
            dialog.setContentView(R.layout.push_dialog);
            ((TextView) dialog.findViewById(R.id.push_title)).setText(pushInfo.getTitle());
            ((TextView) dialog.findViewById(R.id.push_message)).setText(pushInfo.getContent());
            dialog.findViewById(R.id.btn_ok).setOnClickListener(listener);
            dialog.findViewById(R.id.btn_cancel).setOnClickListener(listener);
            return dialog;
        }
    }
}
