/*
 * Builds a share sheet that sits at the bottom and spans the full width. The Builder collects a
 * click listener and which of six platform cells to hide. create() then inflates the layout, wires
 * every icon to that listener, applies the visibility and sets the window's gravity and size. Only
 * create() touches views, so the builder's setters may be called in any order before it.
 */
package cn.sharesdk.customshare;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import cn.dahe.HeNanTouTiao.R;

/**
 * Bottom share sheet (layout share_dialog). Every platform icon carries its iv_share_* id and the
 * one click listener, which tells them apart by getId(); the hiden* calls leave a platform's cell
 * out. Cancel just dismisses.
 */
public class ShareDialog extends Dialog {

    public ShareDialog(Context context) {
        super(context, R.style.H4Dialog);
    }

    public static class Builder {
        /**
         * The order here fixes the hidden indices the hiden* methods use, from 0 for QZone to 5
         * for the clipboard. Adding a platform means updating both.
         */
        private static final int[] IDS = {
                R.id.iv_share_qzone, R.id.iv_share_qq, R.id.iv_share_weixin,
                R.id.iv_share_weixinpengyou, R.id.iv_share_sina, R.id.iv_share_clipboard
        };

        private Context context;
        private View.OnClickListener listener;
        /**
         * All entries start false, so every cell shows unless it is hidden.
         */
        private boolean[] hidden = new boolean[IDS.length];

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setOnClickListener(View.OnClickListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder hidenQZone() {
            hidden[0] = true;
            return this;
        }

        public Builder hidenQQ() {
            hidden[1] = true;
            return this;
        }

        public Builder hidenWX() {
            hidden[2] = true;
            return this;
        }

        public Builder hidenWXZ() {
            hidden[3] = true;
            return this;
        }

        public Builder hidenSina() {
            hidden[4] = true;
            return this;
        }

        public Builder hidenClip() {
            hidden[5] = true;
            return this;
        }

        public ShareDialog create() {
            // Each call makes a new dialog, so one builder can create several dialogs that share
            // the same listener and hidden flags.
            final ShareDialog dialog = new ShareDialog(context);
            View content = LayoutInflater.from(context).inflate(R.layout.share_dialog, null);
            for (int i = 0; i < IDS.length; i++) {
                // Every id in IDS must exist in share_dialog. A missing one gives null here, and
                // the next line throws NullPointerException.
                View icon = content.findViewById(IDS[i]);
                // With no listener set, a click on an icon does nothing.
                icon.setOnClickListener(listener);
                // The icon and its label sit together in one cell.
                ((ViewGroup) icon.getParent()).setVisibility(hidden[i] ? View.GONE : View.VISIBLE);
            }
            content.findViewById(R.id.tv_share_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setContentView(content);
            dialog.setCanceledOnTouchOutside(true);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                // Bottom gravity together with MATCH_PARENT width spans the sheet across the
                // bottom of the screen, and its height follows the content.
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            }
            return dialog;
        }
    }
}
