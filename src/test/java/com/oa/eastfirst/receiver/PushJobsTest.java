/*
 * Sends push intents and system broadcasts to the app's receivers and services, then checks what
 * they leave behind. That includes the stored notify url, the activity started, a notification or
 * the in-app dialog, SDK receipts, database rows, the refreshed API key and the online-time stat
 * posts. State is shared through the config SharedPreferences, the channel database read by
 * rowCount, the server from AppTestRunner, and static fields such as PushManager.sentFeedback and
 * NotifyReceiver.pendingNotifyUrl. For that reason the tests read counts before acting and compare
 * the difference. settle and waitFor let background work and the main looper catch up before each
 * assertion.
 */
package com.oa.eastfirst.receiver;

import static com.oa.eastfirst.TestSupport.settle;
import static com.oa.eastfirst.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.dahe.HeNanTouTiao.R;
import cn.jpush.android.api.JPushInterface;
import com.igexin.sdk.PushManager;
import com.oa.eastfirst.AppTestRunner;
import com.oa.eastfirst.activity.MainActivity;
import com.oa.eastfirst.activity.NotifyNewsDetailActivity;
import com.oa.eastfirst.activity.WelcomeActivity;
import com.oa.eastfirst.application.BaseApplication;
import com.oa.eastfirst.config.AppUrls;
import com.oa.eastfirst.database.ChannelDbHelper;
import com.oa.eastfirst.dialog.PushDialog;
import com.oa.eastfirst.service.TJService;
import com.oa.eastfirst.util.helper.KeyHelper;
import com.tencent.android.tpush.XGPushBaseReceiver;
import stub.server.StandInServer;

/** Push messages, receivers and services, delivered as the SDKs and the system deliver them. */
@RunWith(AppTestRunner.class)
public class PushJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final StandInServer server = AppTestRunner.server();

    private SharedPreferences prefs() {
        return app.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    /**
     * Builds an article url from the server's base url and the given rowkey.
     */
    private String article(String rowkey) {
        return server.baseUrl() + "/news/a/" + rowkey + ".html";
    }

    /**
     * Counts the rows in table whose url equals url; the table name is concatenated into the SQL,
     * url is bound as a parameter, and the cursor is closed before returning.
     */
    private long rowCount(String table, String url) {
        Cursor c = ChannelDbHelper.getInstance(app).getDatabase()
                .rawQuery("SELECT COUNT(*) FROM " + table + " WHERE url = ?", new String[] {url});
        c.moveToFirst();
        long n = c.getLong(0);
        c.close();
        return n;
    }

    /** Opening a JPush notification stores its url and opens the push article screen. */
    @Test
    public void jpushNotificationOpensTheArticle() {
        String url = article("jp87");
        // The opened action is broadcast through the application, so it reaches the receiver the
        // manifest registers for it; EXTRA_EXTRA carries the JSON holding the url.
        Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
        opened.putExtra(JPushInterface.EXTRA_EXTRA, "{\"url\":\"" + url + "\"}");
        opened.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7);
        app.sendBroadcast(opened);
        settle(100);
        assertEquals(url, prefs().getString(AppUrls.notifyUrlKey, null));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(NotifyNewsDetailActivity.class.getName(), started.getComponent().getClassName());
        // The detail screen receives the url and the type notify in a bundle under topnewsinfo.
        Bundle info = started.getBundleExtra("topnewsinfo");
        assertEquals(url, info.getString("url"));
        assertEquals("notify", info.getString("type"));
        // Building the screen from the started intent shows that it comes up with these extras.
        Robolectric.buildActivity(NotifyNewsDetailActivity.class, started).setup();

        // a received (not opened) notification starts nothing
        Intent received = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED);
        received.putExtra(JPushInterface.EXTRA_EXTRA, "{\"url\":\"" + article("jp87b") + "\"}");
        app.sendBroadcast(received);
        settle(100);
        assertNull(shadowOf(app).getNextStartedActivity());
        // The stored url is still the opened one, because a received-only notification does not
        // overwrite it.
        assertEquals(url, prefs().getString(AppUrls.notifyUrlKey, null));

        // extras without a url open the same screen, with no data (a device makes a new receiver for each broadcast)
        Intent bare = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
        bare.putExtra(JPushInterface.EXTRA_EXTRA, "{}");
        new MyReceiver().onReceive(app, bare);
        Intent[] next = new Intent[1];
        // The start can come from background work, so the array slot keeps the intent that
        // waitFor's poll takes off the queue.
        waitFor("the push screen", 5000, () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(NotifyNewsDetailActivity.class.getName(), next[0].getComponent().getClassName());
        assertNull(next[0].getData());
        // opened after an article was read today, it says the news is gone
        Robolectric.buildActivity(NotifyNewsDetailActivity.class, next[0]).setup();
        waitFor("the expired-push notice", 5000, () -> "推送的新闻已失效".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Wraps json as the content extra of an XG push-message broadcast and sends it through the
     * application.
     */
    private void xgPush(String json) {
        Intent push = new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE);
        push.putExtra(XGPushBaseReceiver.EXTRA_CONTENT, json);
        app.sendBroadcast(push);
    }

    /** An XG push shows a notification 1 s later when no screen is open, else the in-app dialog. */
    @Test
    public void xgPushShowsNotificationOrDialog() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        xgPush("{\"title\":\"第一条\",\"content\":\"内容\",\"url\":\"" + "http://mini.news.example/mobile/b.html\"}");
        // At 500 ms no notification exists yet; by 1.2 s exactly one has been posted, carrying the
        // pushed title.
        settle(500);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        settle(700);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("第一条", shadowOf(shown.get(0)).getContentTitle());

        // Welcome and then Main are started so that a screen is open; cancelAll clears the earlier
        // notification so the later emptiness check sees only this push.
        WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        settle(1500);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        settle(200);
        nm.cancelAll();
        // a relative url gets the article host
        xgPush("{\"title\":\"推送标题\",\"content\":\"推送内容\",\"url\":\"a/88.html\"}");
        settle(700);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PushDialog && dialog.isShowing());
        assertEquals("推送标题", ((TextView) dialog.findViewById(R.id.push_title)).getText().toString());
        assertEquals("推送内容", ((TextView) dialog.findViewById(R.id.push_message)).getText().toString());
        // A second later there is still no notification, so with a screen open the dialog takes
        // its place.
        settle(1000);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        dialog.findViewById(R.id.btn_ok).performClick();
        // The relative url a/88.html resolves against the article host to this absolute url;
        // confirming the dialog stores it, passes it as intent data and writes one push-table row.
        String url = "http://mini.news.example/mobile/a/88.html";
        assertEquals(url, prefs().getString(AppUrls.notifyUrlKey, null));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(NotifyNewsDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(url, started.getDataString());
        assertEquals(1, rowCount(ChannelDbHelper.TABLE_PUSH, url));
    }

    /** A GeTui pass-through message is acknowledged through the SDK and its payload kept. */
    @Test
    public void getuiPayloadIsAcknowledgedAndKept() {
        // sentFeedback is static and grows across tests, so its size before the broadcast is the
        // index of the receipt this message adds.
        int receipts = PushManager.sentFeedback.size();
        Intent msg = new Intent("com.igexin.sdk.action.hntt");
        msg.putExtra("action", 10001);
        msg.putExtra("payload", "负载89".getBytes());
        msg.putExtra("taskid", "t89");
        msg.putExtra("messageid", "m89");
        app.sendBroadcast(msg);
        settle(100);
        // The receipt is the taskid, the messageid and 90001, joined by slashes.
        assertEquals("t89/m89/90001", PushManager.sentFeedback.get(receipts));
        // payloadLog accumulates across broadcasts, so only its end is checked: the payload bytes
        // read back as the same text plus a newline.
        assertTrue(GeTuiReceiver.payloadLog.toString().endsWith("负载89\n"));

        // other SDK events are not acknowledged
        Intent other = new Intent("com.igexin.sdk.action.hntt");
        other.putExtra("action", 10002);
        app.sendBroadcast(other);
        settle(100);
        // Action 10002 adds no receipt, so the size stays one above the starting count.
        assertEquals(receipts + 1, PushManager.sentFeedback.size());
    }

    /** The pending push url is stored when the receiver is called. */
    @Test
    public void pendingNotifyUrlIsStored() {
        String url = article("nr90");
        // pendingNotifyUrl is static; the finally block resets it so later tests never see this
        // url.
        NotifyReceiver.pendingNotifyUrl = url;
        try {
            // An explicit intent delivers the broadcast to NotifyReceiver alone, which writes the
            // pending url into the notify url table.
            app.sendBroadcast(new Intent(app, NotifyReceiver.class));
            settle(100);
            assertEquals(1, rowCount(ChannelDbHelper.TABLE_NOTIFY_URL, url));
        } finally {
            NotifyReceiver.pendingNotifyUrl = null;
        }
    }

    /** A network change fetches the API key again. */
    @Test
    public void networkChangeRefreshesTheKey() {
        // The key is cached in the config prefs under getKeyUrl; the stale value lets the wait
        // notice the rewrite that the connectivity broadcast causes.
        prefs().edit().putString(AppUrls.getKeyUrl, "stale-key").commit();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("a fresh key", 20000, () -> !"stale-key".equals(prefs().getString(AppUrls.getKeyUrl, "stale-key")));
        String key = prefs().getString(AppUrls.getKeyUrl, null);
        assertFalse(key.isEmpty());
        // After the refresh, KeyHelper serves the same key that was stored.
        assertEquals(key, KeyHelper.getInstance().getKey());
    }

    /** While the app is in the foreground the service reports the online time each interval. */
    @Test
    public void statServiceReportsOnlineTime() {
        // post_online_time sets the reporting interval to 300 s; isForeground is the static flag
        // that decides whether a report is sent.
        prefs().edit().putInt("post_online_time", 300).commit();
        BaseApplication.isForeground = true;
        // The online count is read before the service starts, so only this service's posts are
        // counted.
        int onlines = server.statCount("online");
        ServiceController<TJService> service = Robolectric.buildService(TJService.class).create().startCommand(0, 1);
        // Advancing the looper 299 s stays short of the 300 s interval, so nothing is posted; two
        // more seconds pass it, and exactly one record arrives.
        ShadowLooper.idleMainLooper(299, java.util.concurrent.TimeUnit.SECONDS);
        settle(300);
        assertEquals(onlines, server.statCount("online"));
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        waitFor("the online-time record", 20000, () -> server.statCount("online") == onlines + 1);
        List<String[]> records = server.statRecords("online");
        assertNotNull(records.get(records.size() - 1));

        // not reported while in the background
        BaseApplication.isForeground = false;
        // In the background a further 301 s passes a whole interval, and no post is added.
        ShadowLooper.idleMainLooper(301, java.util.concurrent.TimeUnit.SECONDS);
        settle(300);
        assertEquals(onlines + 1, server.statCount("online"));
        service.destroy();
    }
}
