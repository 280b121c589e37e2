/*
 * Opens the channel management screen on click: it reports a page-show event, passes the pager's
 * user and other channel lists as serializable extras, and starts the activity for a result with a
 * slide-in-from-right transition.
 */
package com.oa.eastfirst.newspager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.dahe.HeNanTouTiao.R;

import com.oa.eastfirst.activity.ChannelManageActivity;
import com.oa.eastfirst.util.helper.ReportHelper;

class OpenChannelManager implements View.OnClickListener {

    final NewsPager pager;

    OpenChannelManager(NewsPager pager) {
        this.pager = pager;
    }

    @Override
    public void onClick(View v) {
        ReportHelper.report("ColumnEditPageShow", null);

        Intent channelIntent = new Intent(pager.hostActivity, ChannelManageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("userChannelList", pager.userTitles);
        bundle.putSerializable("otherChannelList", pager.otherTitles);
        channelIntent.putExtras(bundle);

        // Request code 60 identifies this result when it returns to the host activity's result
        // callback.
        pager.hostActivity.startActivityForResult(channelIntent, 60);
        pager.hostActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
