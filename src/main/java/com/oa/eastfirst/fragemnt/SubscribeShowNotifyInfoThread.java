/*
 * Sleeps one second, then sends message 0 to uiHandler, whose handleMessage runs on its looper
 * thread.
 */
package com.oa.eastfirst.fragemnt;

/**
 * Twin of ShowNotifyInfoThread for SubscribeNewsFragment: after a failed refresh it waits, then asks
 * uiHandler (SubscribeUiHandler) to show the notify info of the loading page.
 */
class SubscribeShowNotifyInfoThread extends Thread {
    final SubscribeNewsFragment fragment;

    SubscribeShowNotifyInfoThread(SubscribeNewsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
            // If interrupted during the wait, the thread ends and no message is sent.
            return;
        }
        fragment.uiHandler.sendEmptyMessage(0);
    }
}
