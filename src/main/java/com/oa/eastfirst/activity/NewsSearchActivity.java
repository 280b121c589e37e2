/*
 * Hosts a SearchView as the whole content and passes the user and other channel lists through it.
 * onCreate takes the lists from the extras, or loads both from ChannelManager when either is
 * missing, and showSearch hands them to SearchView.init together with from and type. Lists edited
 * by SubScribtActivity come back through onActivityResult and run showSearch again. onBackPressed
 * collects the current lists, preferring the hot-subscribe adapter's, and returns them with result
 * 31.
 */
package com.oa.eastfirst.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.dahe.HeNanTouTiao.R;

import com.oa.eastfirst.adapter.HotSubscribeAdapter;
import com.oa.eastfirst.application.BaseApplication;
import com.oa.eastfirst.base.BaseActivity;
import com.oa.eastfirst.domain.TitleInfo;
import com.oa.eastfirst.sign.ChannelManager;
import com.oa.eastfirst.view.SearchView;

import java.util.ArrayList;

/**
 * Search / add-channel screen hosting a SearchView. Extras from, type (0 search, 1 subscribe) and
 * the channel lists; without lists (the news tab's "+") they are read from the channel table.
 * Back returns result 31 with userChannelList / otherChannelList.
 */
public class NewsSearchActivity extends BaseActivity {

    SearchView searchView;
    int from, type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        from = intent.getIntExtra("from", 0);
        type = intent.getIntExtra("type", 0);
        // Unchecked casts: when present, the extras must be ArrayList<TitleInfo>.
        ArrayList<TitleInfo> userChannels = (ArrayList<TitleInfo>) intent.getSerializableExtra("userChannelList");
        ArrayList<TitleInfo> otherChannels = (ArrayList<TitleInfo>) intent.getSerializableExtra("otherChannelList");
        // Both lists are replaced together, so a caller that sends only one still gets a matching
        // pair from the table.
        if (userChannels == null || otherChannels == null) {
            ChannelManager channelManager = ChannelManager.getInstance(BaseApplication.getChannelDbHelper());
            // Copied into new ArrayLists, the type that SearchView.init and the result extras
            // take.
            userChannels = new ArrayList<TitleInfo>(channelManager.getUserChannels());
            otherChannels = new ArrayList<TitleInfo>(channelManager.getOtherChannels());
        }

        searchView = new SearchView(this);
        setContentView(searchView);
        showSearch(userChannels, otherChannels);
        searchView.imgbtn_titlebar_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title back button goes through onBackPressed, so the channel result is set
                // just as for the back key.
                onBackPressed();
            }
        });
    }

    /**
     * Called again for every returned pair of lists, so init, the night colours and the hot words
     * are all redone each time.
     */
    private void showSearch(ArrayList<TitleInfo> userChannels, ArrayList<TitleInfo> otherChannels) {
        searchView.init(from, type, userChannels, otherChannels);
        searchView.updateNightView();
        searchView.initHotWords();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SubScribtActivity (opened from a catalogue item) returns the edited lists with 100.
        if (resultCode == 100 && data != null) {
            ArrayList<TitleInfo> userChannels = (ArrayList<TitleInfo>) data.getSerializableExtra("userChannelList");
            ArrayList<TitleInfo> otherChannels = (ArrayList<TitleInfo>) data.getSerializableExtra("otherChannelList");
            // A reply missing either list leaves the current view as it is.
            if (userChannels != null && otherChannels != null) {
                showSearch(userChannels, otherChannels);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden before the screen closes.
        searchView.hidenKeyBoard();
        ArrayList<TitleInfo> userChannels = searchView.getUserChannelList();
        ArrayList<TitleInfo> otherChannels = searchView.getOtherChannelList();
        // Subscribing from the hot list changes the lists held by its adapter.
        HotSubscribeAdapter hotAdapter = searchView.getHotSubscribeAdapter();
        // When the hot-subscribe adapter exists, its lists win over the view's, because
        // subscribing there changes the adapter's lists.
        if (hotAdapter != null) {
            userChannels = hotAdapter.getUserChannelList();
            otherChannels = hotAdapter.getOtherChannelList();
        }
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("userChannelList", userChannels);
        bundle.putSerializable("otherChannelList", otherChannels);
        data.putExtras(bundle);
        // Set before super.onBackPressed finishes the activity; otherwise the caller would not
        // receive it.
        setResult(31, data);
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
