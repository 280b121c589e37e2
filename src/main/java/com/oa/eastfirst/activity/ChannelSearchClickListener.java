/*
 * Click handler that opens the news search screen from channel management. If the activity is in
 * edit mode 1, it first drops back to mode 0 and refreshes the edit button and the user channel
 * adapter. It then reports a page-show event, copies both adapters' channel lists into the
 * activity's fields and sends them as serializable extras. Finally it starts NewsSearchActivity
 * for a result with request code 31 and a slide transition.
 */
package com.oa.eastfirst.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.dahe.HeNanTouTiao.R;

import com.oa.eastfirst.util.helper.ReportHelper;

import java.util.ArrayList;

class ChannelSearchClickListener implements View.OnClickListener {
    final ChannelManageActivity activity;

    ChannelSearchClickListener(ChannelManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Leaving edit mode before the search opens means the search screen never starts while the
        // channel grid is still editable.
        if (activity.getEditMode() == 1) {
            activity.setEditMode(0);
            activity.resetEditState();
            activity.editButton.setText("");
            activity.editButton.setBackgroundResource(R.drawable.addorde_tabl_edit);
            if (activity.userAdapter != null) {
                // The adapter reads its mode back from the activity after the switch, so it
                // receives 0 here.
                activity.userAdapter.setEditMode(activity.getEditMode());
                activity.userAdapter.notifyDataSetChanged();
            }
        }
        ReportHelper.report("subscribePageShow", null);
        Intent intent = new Intent(activity, NewsSearchActivity.class);
        Bundle bundle = new Bundle();
        // The casts to ArrayList make the lists usable with putSerializable below.
        activity.userChannels = (ArrayList) activity.userAdapter.getChannels();
        activity.otherChannels = (ArrayList) activity.otherAdapter
                .getChannels();
        bundle.putSerializable("userChannelList", activity.userChannels);
        bundle.putSerializable("otherChannelList", activity.otherChannels);
        intent.putExtras(bundle);
        intent.putExtra("from", 1);
        intent.putExtra("type", 1);
        activity.startActivityForResult(intent, 31);
        activity.overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_left);
    }
}
