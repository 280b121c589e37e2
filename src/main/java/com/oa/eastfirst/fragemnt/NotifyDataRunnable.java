package com.oa.eastfirst.fragemnt;

/**
 * Posted from a news click. It redraws the list after the id cache changes.
 */
class NotifyDataRunnable implements Runnable {
   final NewsItemClickListener task;

   NotifyDataRunnable(NewsItemClickListener task) {
      this.task = task;
   }

   @Override
   public void run() {
      task.fragment.adapter.notifyDataSetChanged();
   }
}
