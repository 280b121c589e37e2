/*
 * Drives time in tests whose work runs on background threads and then posts back to the main
 * looper. settle alternates short real sleeps with advancing the paused main looper, and waitFor
 * repeats a condition between settles until it holds or a deadline passes. pageLoaded replays a
 * finished page load on a WebView's registered clients. waitForSyncedPoints is waitFor applied to
 * the signed-in state and the point balance.
 */
package com.oa.eastfirst;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowLooper;

import com.oa.eastfirst.account.request.AccountManager;

/** Lets the app's background threads, which talk to the stand-in server, and its main looper run. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Runs the main looper, advancing its clock, for about ms milliseconds of real and app time. */
    public static void settle(long ms) {
        // Each round sleeps 25 ms of real time but advances the looper 50 ms, so settle(200) takes
        // four rounds: about 100 ms of wall time and 200 ms of looper time. A value that is not a
        // multiple of 50 rounds up, and zero or a negative value runs nothing.
        for (long done = 0; done < ms; done += 50) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // Restores the interrupt flag before stopping early, so the caller can still see
                // the interruption.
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
        // Callbacks run in a device's order (started, progress 100, finished), and each one is
        // skipped when no client is set.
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

    /** Waits until the app is signed in and holds the account's points as the server has them (BonusSyncer's reply). */
    public static void waitForSyncedPoints(android.content.Context app, String accid) {
        waitFor("the synced points", 20000, () -> AccountManager.getInstance(app).isOnLine()
                && AccountManager.getInstance(app).getCurrentLoginInfo(app).getBonus()
                == AppTestRunner.server().pointsOf(accid));
    }

    /** Runs the main looper until the condition holds, failing after timeoutMs; a throw counts as not yet. */
    public static void waitFor(String what, long timeoutMs, Callable<Boolean> condition) {
        // The deadline is checked only after a failed try, so the condition runs at least once
        // even with a timeout of zero. The error carries the exception from the last try, if there
        // was one.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            Exception last = null;
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
            } catch (Exception e) {
                last = e;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what, last);
            }
            settle(100);
        }
    }
}
