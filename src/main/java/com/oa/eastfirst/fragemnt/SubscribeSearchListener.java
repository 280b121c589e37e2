/*
 * Handles the search button at the top of the subscribe list. It reports the click, then opens
 * NewsSearchActivity with the host's subscribed and other channel lists attached as serializable
 * extras. The activity is started for a result with request code 21 and a right-to-left slide.
 */
package com.oa.eastfirst.fragemnt;

import android.content.Intent;
import android.os.Bundle;

import cn.dahe.HeNanTouTiao.R;

import com.oa.eastfirst.activity.NewsSearchActivity;
import com.oa.eastfirst.domain.TitleInfo;
import com.oa.eastfirst.ui.widget.RefreshListview;
import com.oa.eastfirst.util.helper.ReportHelper;

import java.util.ArrayList;

class SubscribeSearchListener implements RefreshListview.OnSearchListener {
    final SubscribeNewsFragment fragment;

    SubscribeSearchListener(SubscribeNewsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSearchClick() {
        ReportHelper.report("NewsListTopSearchBtn", null);
        Intent intent = new Intent(fragment.activity, NewsSearchActivity.class);
        Bundle bundle = new Bundle();
        // Both lists come from the host at click time, so the search screen sees the channel set
        // as it is when tapped.
        ArrayList<TitleInfo> userChannels = fragment.host.getUserTitles();
        ArrayList<TitleInfo> otherChannels = fragment.host.getOtherTitles();
        bundle.putSerializable("userChannelList", userChannels);
        bundle.putSerializable("otherChannelList", otherChannels);
        intent.putExtras(bundle);
        // from and type are both sent as 0.
        intent.putExtra("from", 0);
        intent.putExtra("type", 0);
        // Started from the fragment, so the result with code 21 is delivered to this fragment.
        fragment.startActivityForResult(intent, 21);
        fragment.activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
