/*
 * Applies a load-more page to SubscribeNewsFragment on the UI thread after LoadMoreTask fetched
 * it. Page size picks the footer state, and a non-null list is appended to displayList with an
 * adapter redraw; the footer view itself is not redrawn here.
 */
package com.oa.eastfirst.fragemnt;

import com.oa.eastfirst.application.BaseApplication;

import java.util.List;

class LoadMoreResultUpdater implements Runnable {
   final LoadMoreTask task;
   final List list;

   LoadMoreResultUpdater(LoadMoreTask task, List list) {
      this.task = task;
      this.list = list;
   }

   @Override
   public void run() {
      if(list != null) {
         // 19 or more items stays normal, fewer (for example 12) gives no-more and sets the global
         // no_more flag, and null gives error.
         if(list.size() >= 19) {
            task.fragment.loadMoreState = task.fragment.loadMoreStateNormal;
         } else if(list.size() < 19 && list.size() >= 0) {
            task.fragment.loadMoreState = task.fragment.loadMoreStateNoMore;
            BaseApplication.loadMoreState = "no_more";
         }
      } else {
         task.fragment.loadMoreState = task.fragment.loadMoreStateError;
      }

      if(list != null) {
         task.fragment.displayList.addAll(list);
         task.fragment.adapter.notifyDataSetChanged();
      }

   }
}
