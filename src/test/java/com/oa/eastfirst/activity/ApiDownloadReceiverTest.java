/*
 * Drives the download screen through network changes. It swaps the connectivity entries that the
 * shadow ConnectivityManager reports and then broadcasts CONNECTIVITY_ACTION. The
 * ChannelDownloader singleton's state and newsIndex are read before and after each change. The
 * wifi entry is always set to disconnected before the mobile entry changes, so the receiver sees
 * either mobile-only or no network. settle gives the receiver and the dialog time to run before
 * the asserts.
 */
package com.oa.eastfirst.activity;

import static com.oa.eastfirst.TestSupport.settle;
import static com.oa.eastfirst.TestSupport.waitFor;
import static com.oa.eastfirst.activity.MineJobsTest.open;
import static com.oa.eastfirst.activity.MineJobsTest.openMine;
import static com.oa.eastfirst.activity.MineJobsTest.setMobile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import cn.dahe.HeNanTouTiao.R;
import com.oa.eastfirst.AppTestRunner;
import com.oa.eastfirst.util.helper.ChannelDownloader;

/** The offline-download screen's receiver of network changes. */
@RunWith(AppTestRunner.class)
public class ApiDownloadReceiverTest {

    /** A download on wifi: mobile-only pauses it and asks; no network only warns; the answer resumes it. */
    @Test
    public void networkChangesDuringADownload() {
        MainActivity main = openMine();
        setMobile(main, false);
        final DownloadActivity d = open(main, R.id.rl_mine_download, DownloadActivity.class);
        final ChannelDownloader downloader = ChannelDownloader.getInstance();
        d.findViewById(R.id.progress_horizontal).performClick();
        // newsIndex only rises once an article has been fetched, so this wait proves the download
        // is running before any network change; 257 is the state observed at that point.
        waitFor("the first article", 20000, () -> downloader.newsIndex > 0);
        assertEquals(257, downloader.state);

        ConnectivityManager cm = (ConnectivityManager) d.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wifi must read as disconnected first, otherwise the receiver would still see a wifi link
        // and the mobile entry set next would not change its decision.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.DISCONNECTED));
        setMobileOnly(cm);
        // Changing the shadow alone does nothing visible; the screen reacts only when this
        // broadcast arrives.
        d.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle(200);
        assertTrue(d.popupDialog.isShowing());
        assertEquals(258, downloader.state);
        // Saved so the later no-network broadcast can be shown not to move the download while the
        // dialog is open.
        int paused = downloader.newsIndex;

        noNetwork(cm);
        d.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle(500);
        assertEquals("网络未连接，请检查网络后重试", ShadowToast.getTextOfLatestToast());
        // With no network at all only the toast appears: state and position stay exactly as the
        // mobile-only change left them.
        assertEquals(258, downloader.state);
        assertEquals(paused, downloader.newsIndex);

        // setMobile is called with false again, the same call made before the first download, and
        // only then is the dialog's confirm clicked.
        setMobile(d, false);
        d.popupDialog.findViewById(R.id.download_ok).performClick();
        assertEquals(257, downloader.state);
        // The download counts as resumed only once newsIndex moves past the value saved at the
        // mobile-only change.
        waitFor("the download to go on", 20000, () -> downloader.newsIndex != paused);
        // Clicking the progress bar of a running download gives 258, the same state the
        // mobile-only broadcast produced.
        d.findViewById(R.id.progress_horizontal).performClick();
        assertEquals(258, downloader.state);
    }

    /** Opened on mobile data only: the dialog asks first, and only its confirm starts the download. */
    @Test
    public void openedOnMobileDataAsksBeforeStarting() {
        MainActivity main = openMine();
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is set before the download screen opens, so the dialog comes from the
        // screen's own check on opening and not from a broadcast.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.DISCONNECTED));
        setMobileOnly(cm);
        DownloadActivity d = open(main, R.id.rl_mine_download, DownloadActivity.class);
        ChannelDownloader downloader = ChannelDownloader.getInstance();
        assertTrue(d.popupDialog.isShowing());
        // 256 differs from both 257 and 258 seen in the other test, so nothing has started while
        // the dialog waits for an answer.
        assertEquals(256, downloader.state);
        d.popupDialog.findViewById(R.id.download_ok).performClick();
        assertEquals(257, downloader.state);
    }

    /**
     * Marks only the mobile entry as connected; callers set wifi to disconnected before calling
     * this.
     */
    private static void setMobileOnly(ConnectivityManager cm) {
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
                NetworkInfo.State.CONNECTED));
    }

    /**
     * With wifi already disconnected by the caller, marking mobile disconnected too leaves no
     * connected network.
     */
    private static void noNetwork(ConnectivityManager cm) {
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
                NetworkInfo.State.DISCONNECTED));
    }
}
