/*
 * Covers the Settings screen, the offline channel download and the message centre, reusing
 * MineJobsTest's helpers to reach the Mine tab, sign in and open its rows. The tests set and read
 * singleton fields directly, such as ChannelDownloader.state and its counters and the
 * MessageManager's unread count, to put a screen into a given state or to see what it did. The
 * server helper both triggers awards and confirms them. Downloader states are compared only as the
 * values the code is seen to pass through: 256 before a start, 257 once started, 258 after a pause
 * and 260 at the end.
 */
package com.oa.eastfirst.activity;

import static com.oa.eastfirst.TestSupport.settle;
import static com.oa.eastfirst.TestSupport.waitFor;
import static com.oa.eastfirst.activity.MineJobsTest.login;
import static com.oa.eastfirst.activity.MineJobsTest.next;
import static com.oa.eastfirst.activity.MineJobsTest.onTop;
import static com.oa.eastfirst.activity.MineJobsTest.open;
import static com.oa.eastfirst.activity.MineJobsTest.openMine;
import static com.oa.eastfirst.activity.MineJobsTest.setMobile;
import static com.oa.eastfirst.activity.MineJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.dahe.HeNanTouTiao.R;
import com.common.base.util.DataStore;
import com.oa.eastfirst.AppTestRunner;
import com.oa.eastfirst.account.request.TrackingClient;
import com.oa.eastfirst.config.AppUrls;
import com.oa.eastfirst.message.MessageManager;
import com.oa.eastfirst.message.entity.MessageInfo;
import com.oa.eastfirst.message.entity.SystemMessageInfo;
import com.oa.eastfirst.util.AccountUtil;
import com.oa.eastfirst.util.AppUtils;
import com.oa.eastfirst.util.PrefUtils;
import com.oa.eastfirst.util.helper.ChannelDownloader;

/** Settings, offline download and the message centre of the Mine tab. */
@RunWith(AppTestRunner.class)
public class MineSettingsTest {

    /** Account rows follow the login; text size, push switch; change password and binding open. */
    @Test
    public void settingsRowsPushAndAccountScreens() {
        MainActivity main = openMine();
        SettingActivity guest = open(main, R.id.rl_mine_setting, SettingActivity.class);
        // For a guest, the change-password and binding rows are hidden; after login the same rows
        // are tapped below.
        assertEquals(View.GONE, guest.findViewById(R.id.rl_update_password).getVisibility());
        assertEquals(View.GONE, guest.findViewById(R.id.rl_bind_account).getVisibility());

        login(main, "13712346211");
        SettingActivity s = open(main, R.id.rl_mine_setting, SettingActivity.class);
        s.findViewById(R.id.rl_text_size).performClick();
        // Picking large stores AppUtils.textSizeLarge under text_size and updates the row's label.
        s.textSizePopup.getContentView().findViewById(R.id.tv_size_large).performClick();
        assertEquals(AppUtils.textSizeLarge, PrefUtils.getInt(s, "text_size", 0));
        assertEquals(s.getString(R.string.h8_text_large), text(s, R.id.tv_text_size));

        s.findViewById(R.id.rl_push).performClick();
        // Each tap flips notify_toggle. The two reads use opposite defaults, true then false, so
        // each assertion fails unless the tap really wrote the key.
        assertFalse(PrefUtils.get(AppUtils.getContext(), "notify_toggle", true));
        // Identity comparison: the screen swaps between the two drawables it holds rather than
        // creating new ones.
        assertTrue(s.pushToggleImage.getDrawable() == s.pushOffDrawable);
        s.findViewById(R.id.rl_push).performClick();
        assertTrue(PrefUtils.get(AppUtils.getContext(), "notify_toggle", false));
        assertTrue(s.pushToggleImage.getDrawable() == s.pushOnDrawable);

        s.findViewById(R.id.rl_update_password).performClick();
        next(s, UpdateActivity.class);
        s.findViewById(R.id.rl_bind_account).performClick();
        // The binding row opens UserCenterActivity with type 1.
        assertEquals(1, next(s, UserCenterActivity.class).getIntExtra("type", 0));
    }

    /** Refused while a download runs; confirmed (and the downloader reset) when paused. */
    @Test
    public void clearCacheRefusedWhileDownloading() throws Exception {
        MainActivity main = openMine();
        SettingActivity s = open(main, R.id.rl_mine_setting, SettingActivity.class);
        // The file in the cache directory shows whether clearing actually ran.
        File cached = new File(s.getCacheDir(), "cached.bin");
        assertTrue(cached.createNewFile());
        ChannelDownloader downloader = ChannelDownloader.getInstance();

        // With state 257 the row refuses with a toast and deletes nothing.
        downloader.state = 257;
        s.findViewById(R.id.rl_clear_cache).performClick();
        assertEquals("正在下载离线数据，暂时不能清除缓存!", ShadowToast.getTextOfLatestToast());
        assertTrue(cached.exists());

        // With state 258 and one downloaded item, the row asks first. Cancel keeps the file; ok
        // deletes it and resets downloadedCount to 0.
        downloader.state = 258;
        downloader.downloadedCount = 1;
        s.findViewById(R.id.rl_clear_cache).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.download_clear_cancel).performClick();
        assertTrue(cached.exists());
        s.findViewById(R.id.rl_clear_cache).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.download_clear_ok).performClick();
        assertFalse(cached.exists());
        assertEquals(0, downloader.downloadedCount);
    }

    /** The server's update info (cached at the splash) says up to date; a newer version prompts. */
    @Test
    public void versionCheckUsesServerUpdateInfo() {
        MainActivity main = openMine();
        SettingActivity s = open(main, R.id.rl_mine_setting, SettingActivity.class);
        // The update info cached by the splash under checkinfo has the same version, so only a
        // toast appears and no AlertDialog.
        s.findViewById(R.id.rl_version).performClick();
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);

        String info = PrefUtils.getString(AppUtils.getContext(), "checkinfo", null);
        // Rewriting version_name to 1.1 in the cached JSON makes the next tap prompt. This depends
        // on the cached text holding that key and value exactly.
        PrefUtils.put(AppUtils.getContext(), "checkinfo", info.replace("\"version_name\":\"1.0\"", "\"version_name\":\"1.1\""));
        s.findViewById(R.id.rl_version).performClick();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("发现新版本 1.1", shadowOf(prompt).getTitle().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);
        // The positive button starts an intent carrying only a data URL; next would skip it for
        // having no component, so it is read directly.
        Intent view = shadowOf(s).getNextStartedActivity();
        assertEquals(AppUrls.serverBase + "/page/update.html", view.getDataString());
    }

    /** Mobile data asks first; start, pause, resume; the hints; pages and images stored and read offline. */
    @Test
    public void offlineDownloadStoresChannelsForReadingOffline() throws Exception {
        MainActivity main = openMine();
        setMobile(main, false);                                         // wifi
        final DownloadActivity d = open(main, R.id.rl_mine_download, DownloadActivity.class);
        final ChannelDownloader downloader = ChannelDownloader.getInstance();
        // Six channels are listed; the state is 256 before any start.
        assertEquals(6, d.downloadList.getCount());
        assertEquals(2, downloader.selectedTitles.size());              // the first two channels by default
        assertEquals(256, downloader.state);
        View bar = d.findViewById(R.id.progress_horizontal);

        // With mobile data connected, the tap shows popupDialog instead of starting, and cancel
        // leaves the state at 256.
        setMobile(d, true);
        bar.performClick();                                             // mobile data: asks first
        assertTrue(d.popupDialog.isShowing());
        d.popupDialog.findViewById(R.id.download_cancel).performClick();
        assertEquals(256, downloader.state);

        setMobile(d, false);
        bar.performClick();
        // On wifi only, the tap starts at once, and the status shows channel 1 of 2 and its name.
        assertEquals("正在下载第1/2频道", text(d, R.id.Tv_offline_download));
        assertEquals("：头条", text(d, R.id.Tv_offline_download1));
        // A newsIndex above 0 means at least one article was stored; tapping again then pauses,
        // with state 258.
        waitFor("the first article", 20000, () -> downloader.newsIndex > 0);
        bar.performClick();
        assertEquals(258, downloader.state);
        // The index is read after half a second and again after another, so equality shows the
        // worker really stopped and not just the state field.
        settle(500);
        int paused = downloader.newsIndex;
        settle(500);
        assertEquals(paused, downloader.newsIndex);
        // A third tap resumes, and the run ends with the completion text and state 260.
        bar.performClick();
        waitFor("下载完成", 20000, () -> "下载完成".equals(text(d, R.id.Tv_offline_download)));
        assertEquals(260, downloader.state);

        String url = AppUrls.serverBase + "/news/a/1001.html";
        // Pages are stored under the DataStore path named by AccountUtil.toFileName of their url,
        // and images add a .jpg suffix. The assertion message lists the directory to show what was
        // written.
        File page = new File(DataStore.getFilePath(AccountUtil.toFileName(url), d));
        File logo = new File(DataStore.getFilePath(AccountUtil.toFileName(AppUrls.serverBase + "/static/icon.png") + ".jpg", d));
        assertTrue(Arrays.toString(page.getParentFile().list()), page.exists() && logo.exists());

        ConnectivityManager cm = (ConnectivityManager) d.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, NewsDetailActivity loads the stored file. The private
        // mainWebView is read by reflection to check its last loaded URL.
        shadowOf(cm).setActiveNetworkInfo(null);
        Intent intent = new Intent(main, NewsDetailActivity.class);
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putString("url", url);
        bundle.putString("type", "toutiao");
        intent.putExtra("topnewsinfo", bundle);
        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
        java.lang.reflect.Field f = NewsDetailActivity.class.getDeclaredField("mainWebView");
        f.setAccessible(true);
        assertEquals("file://" + page.getPath(), shadowOf((WebView) f.get(detail)).getLastLoadedUrl());
    }

    /** On a device without a mobile radio: the download starts. */
    @Test
    public void offlineDownloadOnADeviceWithoutMobileData() {
        MainActivity main = openMine();
        setMobile(main, false);
        // A null mobile entry stands for a device without that radio; the tap must start without
        // asking, reaching 257.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        DownloadActivity d = open(main, R.id.rl_mine_download, DownloadActivity.class);
        d.findViewById(R.id.progress_horizontal).performClick();
        assertEquals(257, ChannelDownloader.getInstance().state);
    }

    /** A points message with the Mine-tab dot opens the mall; a system message its page; edit, select all, delete. */
    @Test
    public void messageCentreShowsOpensAndDeletes() {
        MainActivity main = openMine();
        login(main, "13712346212");
        String accid = AppTestRunner.server().accidOf(1, "13712346212");
        int points = AppTestRunner.server().pointsOf(accid);
        TrackingClient.reportAccId(AppUrls.firstFeedbackUrl);          // the server awards 30 points
        // The award is checked on the server first, so a missing points message cannot be blamed
        // on the award.
        waitFor("the award", 20000, () -> AppTestRunner.server().pointsOf(accid) == points + 30);
        main.findViewById(R.id.rb_bottom_news).performClick();
        main.findViewById(R.id.rb_bottom_mine).performClick();           // the tab syncs the points
        final MessageManager manager = MessageManager.getInstance(main);
        // The points sync adds one unread message, which shows the Mine tab's dot and the count
        // "1".
        waitFor("the points message", 20000, () -> manager.getUnreadCount() == 1);
        settle(200);
        assertEquals(View.VISIBLE, main.findViewById(R.id.img_newmsg).getVisibility());
        assertEquals("1", text(main, R.id.tv_mine_message_count));

        MessageListActivity list = open(main, R.id.rl_mine_message, MessageListActivity.class);
        android.widget.ListView listView = (android.widget.ListView) list.findViewById(R.id.listview);
        assertEquals("积分到账", list.messages.get(0).getTitle());
        listView.performItemClick(null, 0, 0);
        // The wait uses peek so that next, which consumes intents, runs only once one is recorded.
        waitFor("the mall", 20000, () -> shadowOf(list).peekNextStartedActivity() != null);
        assertEquals(IntegralActivity.class.getName(), next(list, IntegralActivity.class).getComponent().getClassName());
        // Opening the message marks it read; the dot becomes INVISIBLE, not GONE.
        assertEquals(0, manager.getUnreadCount());
        settle(200);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.img_newmsg).getVisibility());

        // The system message is added only to the screen's list and adapter. Clicking row 1 opens
        // its page with accountname appended.
        MessageInfo system = new SystemMessageInfo("sys-1", 0, "系统通知", "活动", false,
                AppUrls.serverBase + "/page/activity.html", "", "2024-01-01 08:00");
        list.messages.add(system);
        list.adapter.notifyDataSetChanged();
        listView.performItemClick(null, 1, 1);
        assertEquals(AppUrls.serverBase + "/page/activity.html?accountname=13712346212",
                next(list, IntegralActivity.class).getStringExtra("url"));

        // Select all followed by delete leaves the manager with no messages and shows the empty
        // view.
        list.editButton.performClick();
        list.findViewById(R.id.btn_selectall).performClick();
        assertTrue(list.allSelected);
        list.deleteButton.performClick();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, manager.getMessages().size());
        assertEquals(View.VISIBLE, list.emptyView.getVisibility());
    }
}
