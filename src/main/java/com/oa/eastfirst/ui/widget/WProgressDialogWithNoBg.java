/*
 * Waiting dialog like the boxed one but with a box-less layout; createDialog applies the no-dim
 * style and content view, which the bare constructor leaves unset.
 */
package com.oa.eastfirst.ui.widget;

import android.app.Dialog;
import android.content.Context;

import cn.dahe.HeNanTouTiao.R;

/**
 * Waiting dialog that shows only a spinner, without a box behind it.
 */
public class WProgressDialogWithNoBg extends Dialog {

    public WProgressDialogWithNoBg(Context context, int theme) {
        super(context, theme);
    }

    public static WProgressDialogWithNoBg createDialog(Context context) {
        WProgressDialogWithNoBg dialog = new WProgressDialogWithNoBg(context, R.style.H4Dialog_NoDim);
        dialog.setContentView(R.layout.wprogress_dialog_nobg);
        // Outside taps do not close it; the back key still can.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
