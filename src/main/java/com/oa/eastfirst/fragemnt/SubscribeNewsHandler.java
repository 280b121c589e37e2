package com.oa.eastfirst.fragemnt;

import android.os.Handler;
import android.os.Message;

import com.oa.eastfirst.util.NetworkUtil;

class SubscribeNewsHandler extends Handler {
   final SubscribeNewsFragment fragment;

   SubscribeNewsHandler(SubscribeNewsFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void handleMessage(Message msg) {
      // Every message is ignored while a fetch is running.
      if(!fragment.isRefreshing()) {
         if(msg.what == 0) {
            // The first message shows the local cache through onLoad. Later messages ask the host
            // to reload this channel as message 7, and only when the cache is expired or empty and
            // a network is available.
            if(fragment.firstLoad) {
               fragment.needInitLoad = true;
               fragment.baseShow(null);
               fragment.firstLoad = false;
            } else if((fragment.isCacheExpired() || fragment.newsList == null || fragment.newsList.size() <= 0)
                  && NetworkUtil.isNetworkAvailable(fragment.getActivity())) {
               Message myMsg = new Message();
               myMsg.what = 7;
               myMsg.arg1 = fragment.channelIndex;
               myMsg.obj = fragment.titleName;
               fragment.host.getHandler().sendMessage(myMsg);
            }
         } else if(msg.what == 1) {
            // Scheduled by onLoad. Message 7 carries the channel index in arg1.
            Message myMsg = new Message();
            myMsg.what = 7;
            myMsg.arg1 = fragment.channelIndex;
            myMsg.obj = fragment.titleName;
            fragment.host.getHandler().sendMessage(myMsg);
         }
         super.handleMessage(msg);
      }
   }
}
