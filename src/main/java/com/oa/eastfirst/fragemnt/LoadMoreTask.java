/*
 * Worker-thread half of load-more for SubscribeNewsFragment: when displayList holds at least one
 * item, it fetches the next page through loadMoreNews and posts it to LoadMoreResultUpdater on the
 * UI thread.
 */
package com.oa.eastfirst.fragemnt;

import com.oa.eastfirst.util.AppUtils;

import java.util.List;

class LoadMoreTask implements Runnable {
   final SubscribeNewsFragment fragment;

   LoadMoreTask(SubscribeNewsFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void run() {
      if(fragment.displayList.size() - 1 >= 0) {
         final List list = fragment.loadMoreNews();
         AppUtils.runOnUiThread(new LoadMoreResultUpdater(this, list));
      }
   }
}
