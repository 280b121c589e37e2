package com.oa.eastfirst;

import static org.junit.Assert.fail;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowLooper;

/** Lets the app's background threads, which talk to the stand-in server, and its main looper run. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Runs the main looper, advancing its clock, for about ms milliseconds of real and app time. */
    public static void settle(long ms) {
        for (long done = 0; done < ms; done += 50) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    /** Robolectric's WebView loads nothing: reports its last loaded url finished, as a device's engine would. */
    public static void pageLoaded(android.webkit.WebView view) {
        org.robolectric.shadows.ShadowWebView shadow = org.robolectric.Shadows.shadowOf(view);
        String url = shadow.getLastLoadedUrl();
        if (shadow.getWebViewClient() != null) {
            shadow.getWebViewClient().onPageStarted(view, url, null);
        }
        if (shadow.getWebChromeClient() != null) {
            shadow.getWebChromeClient().onProgressChanged(view, 100);
        }
        if (shadow.getWebViewClient() != null) {
            shadow.getWebViewClient().onPageFinished(view, url);
        }
    }

    /** Runs the main looper until the condition holds, failing after timeoutMs. */
    public static void waitFor(String what, long timeoutMs, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + timeoutMs;
        try {
            while (!Boolean.TRUE.equals(condition.call())) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                settle(100);
            }
        } catch (Exception e) {
            throw new AssertionError("while waiting for " + what, e);
        }
    }
}
