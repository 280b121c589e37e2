/*
 * Follows the app's channel tabs to the server. A click on the News tab sends a click record, a
 * channel added in ChannelManageActivity is uploaded for the logged-in account, and MainActivity's
 * update(2) pulls the server's list back into preferences. held reads the server's stored channel
 * info with the same request the app makes, and the tests poll it to see uploads land. The second
 * test shows that uploads follow the current login: signed in they go to the account, logged out
 * to the device's imei.
 */
package com.oa.eastfirst.activity;

import static com.oa.eastfirst.TestSupport.settle;
import static com.oa.eastfirst.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import cn.dahe.HeNanTouTiao.R;
import com.oa.eastfirst.AppTestRunner;
import com.oa.eastfirst.application.BaseApplication;
import com.oa.eastfirst.config.AppUrls;
import com.oa.eastfirst.config.UcenterUrls;
import com.oa.eastfirst.domain.TitleInfo;
import com.oa.eastfirst.fragemnt.NewsTabListTest;
import com.oa.eastfirst.newspager.NewsPager;
import com.oa.eastfirst.util.AccountUtil;
import com.oa.eastfirst.util.PrefUtils;
import com.oa.eastfirst.util.helper.ChannelSyncUploader;
import com.oa.eastfirst.view.SubscribeTabTest;
import stub.server.StandInServer;

/** The tabs go to the server for the signed-in account and come back by the account sync; also the News tab's click record. */
@RunWith(AppTestRunner.class)
public class ApiChannelSyncTest {

    /** What the server holds for the account, read as the app's fetchChannelInfo reads it. */
    static String held(String accid) throws Exception {
        // A POST with accid in the body; setDoOutput must come before getOutputStream, or the
        // write is refused with a ProtocolException.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(UcenterUrls.appInfoGet).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("accid=" + accid).getBytes("UTF-8"));
        try (java.util.Scanner in = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            // An empty body yields an empty string instead of a NoSuchElementException.
            return in.hasNext() ? in.next() : "";
        }
    }

    /** The News tab click record; channels changed in the manager go up for the account; the account sync stores them. */
    @Test
    public void newsTabUploadsForTheAccountAndSyncBack() throws Exception {
        final StandInServer server = AppTestRunner.server();
        MainActivity main = NewsTabListTest.startApp();
        settle(500);
        final String accid = PointsLogin.loggedIn("13712345101");
        NewsPager pager = main.getNewsPager();
        // Switching to another tab first makes the News click a real change; the count is taken
        // before it, so exactly one new record is expected.
        main.findViewById(R.id.rb_bottom_subscribt).performClick();
        final int clicks = server.statCount("click");
        main.findViewById(R.id.rb_bottom_news).performClick();
        waitFor("the click record", 20000, () -> server.statCount("click") == clicks + 1);
        // The record's fields are compared in order against the app's own device and channel
        // values, so any change in their order or number fails; the null entry is expected as that
        // literal text.
        assertArrayEquals(new String[] {String.valueOf(BaseApplication.imei), String.valueOf(BaseApplication.channelQid),
                AppUrls.channelName, AppUrls.appChannelId, String.valueOf(AccountUtil.getDeviceId(main)), "Android",
                AccountUtil.getDeviceModel(), AccountUtil.getNetworkName(main), "News", "null", BaseApplication.appVer},
                server.statRecords("click").get(clicks));

        // A channel added in the channel manager (request 60) goes up for the account
        main.findViewById(R.id.iv_arrow).performClick();
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        ChannelManageActivity manage = Robolectric.buildActivity(ChannelManageActivity.class,
                SubscribeTabTest.parcel(open.intent)).setup().get();
        // The first of the other channels is noted by name before clicking it.
        final String last = manage.otherChannels.get(0).getName();
        manage.otherGridView.performItemClick(null, 0, 0);
        // Back press sets the result, which is parcelled and delivered to the request main
        // started, so main receives the changed list.
        manage.onBackPressed();
        shadowOf(main).receiveResult(open.intent, Activity.RESULT_OK,
                SubscribeTabTest.parcel(shadowOf(manage).getResultIntent()));
        waitFor("the upload", 20000, () -> held(accid).contains(last));

        // the account sync (MainActivity's observer code 2, signed in) stores the list the server holds
        main.update(2);
        waitFor("the synced channels", 20000,
                () -> PrefUtils.getString(main, "sync_channel_info", null) != null);
        // The synced list is read from preferences as a JSON array of channel objects.
        JSONArray synced = new JSONArray(PrefUtils.getString(main, "sync_channel_info", null));
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < synced.length(); i++) {
            names.add(synced.getJSONObject(i).getString("name"));
            // Every synced entry must carry isup 1.
            assertEquals("1", synced.getJSONObject(i).getString("isup"));
        }
        List<String> expected = new ArrayList<String>();
        for (TitleInfo t : pager.getUserTitles()) {
            expected.add(t.getName());
        }
        // The synced names must equal the pager's user titles in the same order.
        assertEquals(expected, names);
    }

    /** The upload, the first request of its kind, goes for the signed-in account; logged out, for the device. */
    @Test
    public void uploadsGoForTheCurrentAccount() throws Exception {
        final StandInServer server = AppTestRunner.server();
        final android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        final String accid = PointsLogin.loggedIn("13712345102");
        // uploadTitles is called directly, without any screen, while the account is signed in.
        ChannelSyncUploader.uploadTitles(java.util.Arrays.asList(new TitleInfo("频道甲", "pindaojia", "")));
        waitFor("the upload", 20000, () -> held(accid).contains("频道甲"));
        com.oa.eastfirst.account.request.AccountManager.getInstance(app).logout(app);
        ChannelSyncUploader.uploadTitles(java.util.Arrays.asList(new TitleInfo("频道乙", "pindaoyi", "")));
        // A null imei is replaced with an empty string so deviceChannels always gets a non-null
        // key.
        final String ime = BaseApplication.imei == null ? "" : BaseApplication.imei;
        // String.valueOf turns a null result into the text null, so the wait keeps polling instead
        // of throwing.
        waitFor("the device's upload", 20000, () -> String.valueOf(server.deviceChannels(ime)).contains("频道乙"));
        // The upload made while logged out must not reach the account's list.
        assertFalse(held(accid).contains("频道乙"));
    }
}
