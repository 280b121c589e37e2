/*
 * Opens the news search screen on click: it reports an event, saves the pager's channels to cache
 * first, then starts the search activity for a result with type 1 and a slide transition.
 */
package com.oa.eastfirst.newspager;

import android.content.Intent;
import android.view.View;

import cn.dahe.HeNanTouTiao.R;

import com.oa.eastfirst.activity.NewsSearchActivity;
import com.oa.eastfirst.util.helper.ReportHelper;

class OpenSearchListener implements View.OnClickListener {

    final NewsPager pager;

    OpenSearchListener(NewsPager pager) {
        this.pager = pager;
    }

    @Override
    public void onClick(View v) {
        ReportHelper.report("subscribePageShow", null);

        pager.saveChannelsToCache();

        Intent searchIntent = new Intent(pager.mActivity, NewsSearchActivity.class);
        searchIntent.putExtra("type", 1);
        // Request code 31 identifies this result when it comes back to the activity.
        pager.mActivity.startActivityForResult(searchIntent, 31);
        pager.mActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
