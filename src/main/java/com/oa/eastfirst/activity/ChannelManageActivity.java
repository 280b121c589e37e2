/*
 * Lets the user arrange two channel lists passed in as intent extras: the subscribed channels in a
 * drag grid and the remaining ones in a second grid. Taps move items between the two adapters, and
 * the adapters, not the fields, hold the current lists, so refreshChannels and onBackPressed read
 * them back from there. editMode decides whether a tap on a subscribed channel removes it or picks
 * it as the shown page through the shared PageHolder. Leaving the screen always returns both lists
 * under "channellist" with RESULT_OK.
 */
package com.oa.eastfirst.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.dahe.HeNanTouTiao.R;

import com.oa.eastfirst.adapter.ChannelAdapter;
import com.oa.eastfirst.adapter.OtherChannelAdapter;
import com.oa.eastfirst.base.BaseActivity;
import com.oa.eastfirst.domain.PageHolder;
import com.oa.eastfirst.domain.TitleInfo;
import com.oa.eastfirst.ui.widget.DragGrid;
import com.oa.eastfirst.ui.widget.OtherGridView;
import com.oa.eastfirst.util.AppUtils;
import com.oa.eastfirst.util.PrefUtils;
import com.oa.eastfirst.util.helper.SubscribeManager;

import java.util.ArrayList;

/**
 * Full-screen channel manager (request 60 from the news tab): tap to add / remove channels (the
 * first two are fixed), long-press to reorder. Returns the bundle "channellist".
 */
public class ChannelManageActivity extends BaseActivity {

    TextView editButton;
    ChannelAdapter userAdapter;
    OtherChannelAdapter otherAdapter;
    ArrayList<TitleInfo> userChannels, otherChannels;

    DragGrid userGridView;
    OtherGridView otherGridView;
    TextView tipText;
    /**
     * 0 while not editing and 1 while editing; only setEditing switches between them, and
     * setAdapters copies it into each new user adapter.
     */
    int editMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_manage);
        AppUtils.setActivity(this);
        userChannels = (ArrayList<TitleInfo>) getIntent().getSerializableExtra("userChannelList");
        otherChannels = (ArrayList<TitleInfo>) getIntent().getSerializableExtra("otherChannelList");
        // Either extra may be missing; a null list is replaced by an empty one so the adapters are
        // never built with null.
        if (userChannels == null) {
            userChannels = new ArrayList<TitleInfo>();
        }
        if (otherChannels == null) {
            otherChannels = new ArrayList<TitleInfo>();
        }

        ((TextView) findViewById(R.id.text_titlebar_title)).setText(R.string.h8_title_channel_manage);
        editButton = (TextView) findViewById(R.id.tv_edit);
        tipText = (TextView) findViewById(R.id.tv_select_tips);
        userGridView = (DragGrid) findViewById(R.id.userGridView);
        otherGridView = (OtherGridView) findViewById(R.id.otherGridView);
        // Must come after the findViewById calls, because it sets adapters on the two grids.
        setAdapters();

        findViewById(R.id.imgbtn_titlebar_left).setOnClickListener(new ChannelManageBackListener(this));
        editButton.setOnClickListener(new ChannelEditClickListener(this));
        findViewById(R.id.iv_add_subscribe).setOnClickListener(new ChannelSearchClickListener(this));
        otherGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                addChannel(position);
            }
        });
        resetEditState();
    }

    private void setAdapters() {
        // Also called again from onActivityResult, so the new adapter takes the current editMode
        // instead of starting in normal mode.
        userAdapter = new ChannelAdapter(this, userChannels, new ChannelAdapterListener(this));
        userAdapter.setEditMode(editMode);
        otherAdapter = new OtherChannelAdapter(this, otherChannels);
        userGridView.setAdapter(userAdapter);
        otherGridView.setAdapter(otherAdapter);
    }

    int getEditMode() {
        return editMode;
    }

    void setEditMode(int mode) {
        editMode = mode;
    }

    /** Back to the non-editing hint. */
    void resetEditState() {
        tipText.setText(R.string.h8_channel_tip_normal);
    }

    /** Same rule as the news tab's edit panel: false leaves edit mode, a tap from mode 0 enters it. */
    void setEditing(boolean editing) {
        // From mode 1 with false it switches back to 0; from 0 it switches to 1 whatever the
        // argument, so true in mode 1 changes nothing but the adapter refresh.
        if (getEditMode() == 1 && !editing) {
            setEditMode(0);
            resetEditState();
            editButton.setText("");
            editButton.setBackgroundResource(R.drawable.addorde_tabl_edit);
        } else if (getEditMode() == 0) {
            setEditMode(1);
            tipText.setText(R.string.h8_channel_tip_edit);
            editButton.setText(R.string.compelete);
            editButton.setBackgroundResource(R.drawable.bg_transparent);
        }
        userAdapter.setEditMode(getEditMode());
        userAdapter.notifyDataSetChanged();
    }

    /** The user list changed (removed or reordered): take both lists from the adapters. */
    void refreshChannels(boolean changed) {
        if (changed) {
            userChannels = (ArrayList<TitleInfo>) userAdapter.getChannels();
            otherChannels = (ArrayList<TitleInfo>) otherAdapter.getChannels();
        }
        userAdapter.notifyDataSetChanged();
        otherAdapter.notifyDataSetChanged();
    }

    /**
     * A user channel was tapped: in edit mode it goes back to the other channels (search
     * channels are unsubscribed instead); otherwise it becomes the shown page.
     */
    static void onChannelClick(ChannelManageActivity activity, ViewGroup parent, View view, int position) {
        // Outside edit mode the tapped index and its type go to PageHolder and the screen closes
        // through onBackPressed, which still returns both lists.
        if (activity.getEditMode() != 1) {
            PageHolder.page = position;
            PageHolder.type = activity.userChannels.get(position).getType();
            activity.onBackPressed();
            return;
        }
        // The first two channels can't be removed: a tap on them in edit mode does nothing.
        if (position == 0 || position == 1) {
            return;
        }
        TitleInfo item = activity.userChannels.get(position);
        // A search value of 0 sends the item, unselected, to the front of the other grid; any
        // other value is not moved there, its name is only dropped from the stored subscription.
        if (item.getSearch() == 0) {
            item.setSelected(0);
            activity.otherAdapter.addItem(0, item);
        } else {
            String subscribeChannels = PrefUtils.getString(AppUtils.getContext(), "subscribe_channel", null);
            int count = PrefUtils.getInt(AppUtils.getContext(), "subscribe_channel_count", 0);
            // Names are stored wrapped in bars, so "|A||B|" with B removed becomes "|A|"; the
            // count falls only when the name was found.
            if (!TextUtils.isEmpty(subscribeChannels) && subscribeChannels.contains("|" + item.getName() + "|")) {
                subscribeChannels = subscribeChannels.replace("|" + item.getName() + "|", "");
                --count;
            }
            PrefUtils.putInt(AppUtils.getContext(), "subscribe_channel_count", count);
            PrefUtils.putString(AppUtils.getContext(), "subscribe_channel", subscribeChannels);
        }
        // Keeps the shown page on the same channel.
        if (position < PageHolder.page || (position == PageHolder.page && position == activity.userChannels.size() - 1)) {
            PageHolder.page--;
        }
        activity.userAdapter.markRemove(position);
        activity.userAdapter.remove();
    }

    private void addChannel(int position) {
        // The item is marked selected, added to the user adapter, removed from the other adapter
        // and subscribed by type, then both fields are reloaded from the adapters.
        TitleInfo item = otherAdapter.getTitle(position);
        item.setSelected(1);
        userAdapter.addItem(item);
        otherAdapter.markRemove(position);
        otherAdapter.remove();
        SubscribeManager.getInstance().subscribe(this, item.getType());
        refreshChannels(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // NewsSearchActivity hands back both lists with result 31.
        if (requestCode == 31 && resultCode == 31 && data != null) {
            ArrayList<TitleInfo> user = (ArrayList<TitleInfo>) data.getSerializableExtra("userChannelList");
            ArrayList<TitleInfo> other = (ArrayList<TitleInfo>) data.getSerializableExtra("otherChannelList");
            if (user != null && other != null) {
                userChannels = user;
                otherChannels = other;
                // New adapters are built instead of updating the old ones, so the grids show
                // exactly the returned lists.
                setAdapters();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Edit mode is left first so the hint and edit button are reset before the screen closes.
        if (getEditMode() == 1) {
            setEditing(false);
        }
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("userChannelList", (ArrayList<TitleInfo>) userAdapter.getChannels());
        bundle.putSerializable("otherChannelList", (ArrayList<TitleInfo>) otherAdapter.getChannels());
        data.putExtra("channellist", bundle);
        // The result is set before super.onBackPressed finishes the activity, so it reaches the
        // caller.
        setResult(RESULT_OK, data);
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
