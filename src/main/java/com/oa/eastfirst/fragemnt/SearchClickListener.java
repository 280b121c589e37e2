/*
 * Opens NewsSearchActivity when the list's search control is clicked. Each click reports an event
 * and reads the host's user and other channel lists. It passes those lists as serializable extras,
 * with from and type set to 0, and slides the new screen in from the right.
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

class SearchClickListener implements RefreshListview.OnSearchListener {
   /**
    * Both lists are refilled from the host on every click, so the search screen gets the channel
    * lists as they are at that moment.
    */
   private ArrayList<TitleInfo> userChannels;
   private ArrayList<TitleInfo> otherChannels;

   final GeneralNewsFragment fragment;

   SearchClickListener(GeneralNewsFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onSearchClick() {
      ReportHelper.report("NewsListTopSearchBtn", null);
      Intent intent = new Intent(fragment.activity, NewsSearchActivity.class);
      Bundle bundle = new Bundle();
      userChannels = fragment.host.getUserTitles();
      otherChannels = fragment.host.getOtherTitles();
      bundle.putSerializable("userChannelList", userChannels);
      bundle.putSerializable("otherChannelList",
              otherChannels);
      intent.putExtras(bundle);
      intent.putExtra("from", 0);
      intent.putExtra("type", 0);
      // Started on the fragment, so the result with request code 21 arrives at the fragment's
      // onActivityResult.
      fragment.startActivityForResult(intent, 21);
      fragment.activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
   }
}
