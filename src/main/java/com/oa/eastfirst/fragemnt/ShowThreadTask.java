/*
 * UI-thread tail of GeneralLoadTask: logs, restores the fragment's news list, then redraws the
 * adapter.
 */
package com.oa.eastfirst.fragemnt;

import android.util.Log;

class ShowThreadTask implements Runnable {
   final GeneralLoadTask task;

   ShowThreadTask(GeneralLoadTask task) {
      this.task = task;
   }

   @Override
   public void run() {
      Log.e("generalfragment", "showThreadTask");
      task.fragment.restoreNewsList();
      task.fragment.adapter.notifyDataSetChanged();
   }
}
