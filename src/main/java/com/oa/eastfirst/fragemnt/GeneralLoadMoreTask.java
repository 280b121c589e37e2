/*
 * Worker-thread half of load-more for GeneralNewsFragment: with at least one news item shown, it
 * calls loadMoreNews and posts the result, which may be null, to GeneralLoadMoreResultUpdater on
 * the UI thread.
 */
package com.oa.eastfirst.fragemnt;

import com.oa.eastfirst.util.AppUtils;

import java.util.List;

class GeneralLoadMoreTask implements Runnable {
   final GeneralNewsFragment fragment;

   GeneralLoadMoreTask(GeneralNewsFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void run() {
      if(fragment.displayedNews.size() - 1 >= 0) {
         final List list = fragment.loadMoreNews();
         AppUtils.runOnUiThread(new GeneralLoadMoreResultUpdater(this, list));
      }
   }
}
