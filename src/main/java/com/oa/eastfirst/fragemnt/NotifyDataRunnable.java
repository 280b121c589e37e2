/*
 * Delayed redraw posted by NewsItemClickListener, telling the fragment's adapter that its data
 * changed.
 */
package com.oa.eastfirst.fragemnt;

class NotifyDataRunnable implements Runnable {
   final NewsItemClickListener listener;

   NotifyDataRunnable(NewsItemClickListener listener) {
      this.listener = listener;
   }

   @Override
   public void run() {
      listener.fragment.adapter.notifyDataSetChanged();
   }
}
