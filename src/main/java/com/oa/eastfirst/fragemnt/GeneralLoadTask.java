/*
 * Saves the fragment's news ids on a worker thread while holding its lock, then posts
 * ShowThreadTask to restore and redraw the list on the UI thread.
 */
package com.oa.eastfirst.fragemnt;

import com.oa.eastfirst.util.AppUtils;

class GeneralLoadTask implements Runnable {
   final GeneralNewsFragment fragment;

   GeneralLoadTask(GeneralNewsFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void run() {
      synchronized(fragment.lock) {
         fragment.saveNewsIds();
         AppUtils.runOnUiThread(new ShowThreadTask(this));
      }
   }
}
