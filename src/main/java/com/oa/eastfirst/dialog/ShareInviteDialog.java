/*
 * The Builder gathers one click listener and a set of hide flags. create then inflates the layout,
 * wires each platform icon and the copy button to that listener and hides the cells whose flag is
 * set. Only the cancel button closes the dialog here, and the shared listener has to tell clicks
 * apart by view. The window is placed at the bottom, full width and as tall as its content.
 */
package com.oa.eastfirst.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import cn.dahe.HeNanTouTiao.R;

/**
 * Bottom share sheet for inviting friends: the platform icons (iv_share_*) and the copy button
 * (tv_copy) go to the Builder's click listener; hiden* leave a platform out.
 */
public class ShareInviteDialog extends Dialog {

    public ShareInviteDialog(Context context) {
        super(context, R.style.H4Dialog);
    }

    public static class Builder {
        private final Context context;
        private View.OnClickListener listener;
        /**
         * All flags start false, so every platform shows unless its hiden method is called; there
         * is no way to show a platform again.
         */
        private boolean hideQZone;
        private boolean hideQQ;
        private boolean hideWX;
        private boolean hideWXZ;
        private boolean hideSina;
        private boolean hideClip;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setOnClickListener(View.OnClickListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder hidenQZone() {
            hideQZone = true;
            return this;
        }

        public Builder hidenQQ() {
            hideQQ = true;
            return this;
        }

        public Builder hidenWX() {
            hideWX = true;
            return this;
        }

        public Builder hidenWXZ() {
            hideWXZ = true;
            return this;
        }

        public Builder hidenSina() {
            hideSina = true;
            return this;
        }

        public Builder hidenClip() {
            hideClip = true;
            return this;
        }

        public ShareInviteDialog create() {
            final ShareInviteDialog dialog = new ShareInviteDialog(context);
            dialog.setContentView(R.layout.share_invite_dialog);
            bind(dialog, R.id.iv_share_qzone, hideQZone);
            bind(dialog, R.id.iv_share_qq, hideQQ);
            bind(dialog, R.id.iv_share_weixin, hideWX);
            bind(dialog, R.id.iv_share_weixinpengyou, hideWXZ);
            bind(dialog, R.id.iv_share_sina, hideSina);
            bind(dialog, R.id.iv_share_clipboard, hideClip);
            // The copy button is wired outside bind, so no flag hides it.
            dialog.findViewById(R.id.tv_copy).setOnClickListener(listener);
            dialog.findViewById(R.id.tv_share_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            return dialog;
        }

        /**
         * Hides the icon's parent rather than the icon, so the label goes with it. The listener is
         * still set on hidden icons, which cannot be tapped while GONE.
         */
        private void bind(Dialog dialog, int id, boolean hide) {
            View icon = dialog.findViewById(id);
            icon.setOnClickListener(listener);
            // The icon and its label sit together in one cell.
            ((ViewGroup) icon.getParent()).setVisibility(hide ? View.GONE : View.VISIBLE);
        }
    }
}
