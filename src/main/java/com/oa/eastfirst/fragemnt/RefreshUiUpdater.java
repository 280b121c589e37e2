/*
 * UI-thread tail of GeneralRefreshTask that passes its hint text to the fragment's refreshUI.
 */
package com.oa.eastfirst.fragemnt;

class RefreshUiUpdater implements Runnable {
   final GeneralRefreshTask task;
   final String text;

   RefreshUiUpdater(GeneralRefreshTask task, String text) {
      this.task = task;
      this.text = text;
   }

   @Override
   public void run() {
      task.fragment.refreshUI(text);
   }
}
