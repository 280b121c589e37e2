/*
 * Shows a web page in a dialog with a close button. The builder collects the url. build then
 * inflates the layout, starts loading the page, wires the close button and shows the dialog, so
 * callers get back a dialog that is already visible.
 */
package com.oa.eastfirst.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.dahe.HeNanTouTiao.R;

/**
 * Promotion dialog showing a web page, with a close button.
 */
public class AdDialog extends Dialog {

    public AdDialog(Context context) {
        super(context, R.style.H4Dialog);
    }

    public static class AdDialogBuilder {
        private final Context context;
        private String url;

        public AdDialogBuilder(Context context) {
            this.context = context;
        }

        /**
         * build loads whatever value is set here at the moment build is called.
         */
        public AdDialogBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        /** Builds the dialog, starts loading the page and shows it. */
        public AdDialog build() {
            final AdDialog dialog = new AdDialog(context);
            dialog.setContentView(R.layout.ad_dialog);
            WebView webView = (WebView) dialog.findViewById(R.id.ad_webview);
            webView.getSettings().setJavaScriptEnabled(true);
            // A plain WebViewClient keeps links the page follows inside this WebView instead of
            // passing them to another app.
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(url);
            dialog.findViewById(R.id.ad_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            return dialog;
        }
    }
}
