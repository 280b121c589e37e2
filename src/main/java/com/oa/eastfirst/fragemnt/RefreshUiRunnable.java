/*
 * UI-thread tail of SubscribeRefreshTask: applies its tip through refreshUI, then scrolls the list
 * back to the first row.
 */
package com.oa.eastfirst.fragemnt;

class RefreshUiRunnable implements Runnable {
   final SubscribeRefreshTask task;
   final String text;

   RefreshUiRunnable(SubscribeRefreshTask task, String text) {
      this.task = task;
      this.text = text;
   }

   @Override
   public void run() {
      task.fragment.refreshUI(text);
      task.fragment.listView.setSelection(0);
   }
}
