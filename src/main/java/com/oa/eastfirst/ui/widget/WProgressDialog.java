/*
 * Builds a modal waiting dialog from a fixed style and layout; use createDialog, since the bare
 * constructor sets no content.
 */
package com.oa.eastfirst.ui.widget;

import android.app.Dialog;
import android.content.Context;

import cn.dahe.HeNanTouTiao.R;

/**
 * Small waiting dialog (spinner and "加载中..." on a dark box).
 */
public class WProgressDialog extends Dialog {

    public WProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public static WProgressDialog createDialog(Context context) {
        WProgressDialog dialog = new WProgressDialog(context, R.style.H4Dialog_NoDim);
        dialog.setContentView(R.layout.wprogress_dialog);
        // Outside taps do not close it; the back key still can.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
