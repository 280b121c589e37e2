/*
 * The timer starts in show. The delayed task runs on the main looper, so the dismissal always
 * happens on the UI thread.
 */
package com.oa.eastfirst.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import cn.dahe.HeNanTouTiao.R;

/**
 * Full-screen loading overlay shown on the first start while the first news are fetched. It
 * closes itself after SHOW_TIME ms, or on a tap.
 */
public class LoadingDialog extends Dialog {

    private static final long SHOW_TIME = 3000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            // Skips the close when a tap already dismissed the dialog before the timer fired.
            if (isShowing()) {
                dismiss();
            }
        }
    };

    public LoadingDialog(Context context) {
        super(context, R.style.H4Dialog_FullScreen);
        setContentView(R.layout.loading_dialog);
        findViewById(R.id.loading_dialog_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // Dropping any pending task first means a second show restarts the full 3000 ms wait,
        // rather than an older timer closing the dialog early.
        handler.removeCallbacks(dismissTask);
        handler.postDelayed(dismissTask, SHOW_TIME);
    }
}
