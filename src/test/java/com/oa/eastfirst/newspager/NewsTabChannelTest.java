package com.oa.eastfirst.newspager;

import static com.oa.eastfirst.TestSupport.settle;
import static com.oa.eastfirst.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import cn.dahe.HeNanTouTiao.R;
import com.oa.eastfirst.AppTestRunner;
import com.oa.eastfirst.activity.ChannelManageActivity;
import com.oa.eastfirst.activity.MainActivity;
import com.oa.eastfirst.activity.NewsSearchActivity;
import com.oa.eastfirst.application.BaseApplication;
import com.oa.eastfirst.domain.TitleInfo;
import com.oa.eastfirst.fragemnt.GeneralNewsFragment;
import com.oa.eastfirst.fragemnt.NewsTabListTest;
import com.oa.eastfirst.fragemnt.SubscribeNewsFragment;
import com.oa.eastfirst.sign.ChannelManager;
import com.oa.eastfirst.util.PrefUtils;

/** News tab channels (J13, J24): the tabs and channels coming back from search. */
@RunWith(AppTestRunner.class)
public class NewsTabChannelTest {

    static List<String> names(List<TitleInfo> titles) {
        List<String> names = new ArrayList<String>();
        for (TitleInfo t : titles) {
            names.add(t.getName());
        }
        return names;
    }

    /** Intents cross processes as parcels: the screens get copies of the lists, as on a device. */
    static Intent parceled(Intent intent) {
        android.os.Parcel p = android.os.Parcel.obtain();
        intent.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        return copy;
    }

    /** J13: one fragment per user channel, by kind; the channel DB holds the lists. */
    @Test
    public void channelTabsFollowTheServerChannels() {
        MainActivity main = NewsTabListTest.startApp();
        settle(500);
        NewsPager pager = main.getNewsPager();
        assertEquals(6, pager.userTitles.size());
        assertEquals(6, pager.fragments.size());
        for (int i = 0; i < pager.userTitles.size(); i++) {
            TitleInfo t = pager.userTitles.get(i);
            Class<?> kind = t.getSearch() == 0 ? GeneralNewsFragment.class : SubscribeNewsFragment.class;
            assertEquals(t.getName(), kind, pager.fragments.get(i).getClass());
        }
        assertEquals("新能源汽车", pager.userTitles.get(2).getName());
        ChannelManager db = ChannelManager.getInstance(BaseApplication.getChannelDbHelper());
        assertEquals(names(pager.userTitles), names(db.getUserChannels()));
        assertEquals(names(pager.otherTitles), names(db.getOtherChannels()));
        assertEquals(6, pager.viewPager.getAdapter().getCount());
    }

    /** J24: the add button opens search (type 1, request 31); the lists it returns (result 31) become the tabs. */
    @Test
    public void addChannelFromSearchComesBackWithResult31() {
        MainActivity main = NewsTabListTest.startApp();
        settle(500);
        NewsPager pager = main.getNewsPager();
        main.findViewById(R.id.iv_add_subscribe).performClick();
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(NewsSearchActivity.class.getName(), open.intent.getComponent().getClassName());
        assertEquals(31, open.requestCode);
        assertEquals(1, open.intent.getIntExtra("type", -1));

        ArrayList<TitleInfo> user = new ArrayList<TitleInfo>(pager.userTitles);
        ArrayList<TitleInfo> other = new ArrayList<TitleInfo>(pager.otherTitles);
        user.add(other.remove(0));
        Intent data = new Intent();
        data.putExtra("userChannelList", user);
        data.putExtra("otherChannelList", other);
        shadowOf(main).receiveResult(open.intent, 31, data);
        waitFor("the new tab", 5000, () -> pager.fragments.size() == 7);
        assertEquals(names(user), names(pager.userTitles));
    }
}
