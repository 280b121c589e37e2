/*
 * Applies a load-more page to GeneralNewsFragment on the UI thread, after GeneralLoadMoreTask
 * fetched it on a worker thread. A non-null list is appended to displayedNews and the adapter is
 * redrawn, and the footer is then redrawn in every case except no-more.
 */
package com.oa.eastfirst.fragemnt;

import com.oa.eastfirst.application.BaseApplication;

import java.util.List;

class GeneralLoadMoreResultUpdater implements Runnable {
   final GeneralLoadMoreTask task;
   final List list;

   GeneralLoadMoreResultUpdater(GeneralLoadMoreTask task, List list) {
      this.task = task;
      this.list = list;
   }

   @Override
   public void run() {
      boolean updateFooter = true;
      if(list != null) {
         // 19 or more items keeps STATE_NORMAL, fewer (for example 12) gives STATE_NO_MORE plus
         // the global no_more flag, and null gives STATE_ERROR.
         if(list.size() >= 19) {
            task.fragment.loadState = task.fragment.STATE_NORMAL;
         } else if(list.size() < 19 && list.size() >= 0) {
            task.fragment.loadState = task.fragment.STATE_NO_MORE;
            BaseApplication.loadMoreState = "no_more";
            updateFooter = false;
         }
      } else {
         task.fragment.loadState = task.fragment.STATE_ERROR;
      }

      if(list != null) {
         task.fragment.displayedNews.addAll(list);
         task.fragment.adapter.notifyDataSetChanged();
      }

      if(updateFooter) {
         task.fragment.updateLoadMoreView(task.fragment.loadMoreErrorView, task.fragment.loadMoreContainer);
      }
   }
}
