/*
 * Shows a locally cached ad page and reports the outcome to one callback. showAD clears the error
 * flag and loads the cached file, or posts a failure callback when there is none. The inner
 * WebViewClient sets the flag on any load error, reports onPageFinished with the flag inverted,
 * and turns every link navigation into a browser launch plus onAdClicked.
 */
package com.oa.eastfirst.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.common.base.util.DataStore;

import java.io.File;

/**
 * Splash-ad view: shows the ad page cached as "screenad.html" in the DataStore. The dispose hears
 * when the page is done (ok = a cached page loaded without error) and when the ad was tapped;
 * a tapped link opens in the browser.
 */
public class ScreenAdWebView extends WebView {

    public interface ScreenAdWebViewDispose {
        void onPageFinished(WebView webView, String url, boolean statusOK);

        void onAdClicked();
    }

    private static final String AD_FILE = "screenad.html";

    private ScreenAdWebViewDispose dispose;
    /**
     * Set by onReceivedError and read at page finish; showAD clears it so each load is judged on
     * its own.
     */
    private boolean loadFailed;

    public ScreenAdWebView(Context context) {
        super(context);
        init();
    }

    public ScreenAdWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScreenAdWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setBackgroundColor(Color.TRANSPARENT);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setAllowFileAccess(true);
        setWebViewClient(new AdWebViewClient());
    }

    public void setOnPageFinishedDispose(ScreenAdWebViewDispose dispose) {
        this.dispose = dispose;
    }

    /** Loads the cached ad page; without one the dispose hears at once that nothing loaded. */
    public void showAD() {
        loadFailed = false;
        String path = DataStore.getFilePath(AD_FILE, getContext());
        // Both a null path and a missing file take the failure branch.
        if (path != null && new File(path).exists()) {
            loadUrl("file://" + path);
        } else {
            // Posted, not called directly, so the failure arrives on the main thread after showAD
            // returns, like a real page finish.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (dispose != null) {
                        dispose.onPageFinished(ScreenAdWebView.this, null, false);
                    }
                }
            });
        }
    }

    class AdWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                // Any URL the page navigates to goes to an external ACTION_VIEW activity; NEW_TASK
                // lets this start from a non-Activity context. A failed launch is only logged, and
                // onAdClicked fires either way.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (dispose != null) {
                dispose.onAdClicked();
            }
            // Returning true keeps the WebView on the ad page.
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            loadFailed = true;
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Also fires after an error, so success is judged by loadFailed, not by this call.
            super.onPageFinished(view, url);
            if (dispose != null) {
                dispose.onPageFinished(view, url, !loadFailed);
            }
        }
    }
}
