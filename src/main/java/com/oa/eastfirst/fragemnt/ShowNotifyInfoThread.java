/*
 * One-shot thread that sleeps one second and then sends message 0 to the fragment's
 * refreshHandler.
 */
package com.oa.eastfirst.fragemnt;

/**
 * Started by GeneralNewsFragment.refreshUI after a failed refresh. It waits until the pull header
 * has shown its failure text, then asks refreshHandler (GeneralNotifyHandler) to show the notify
 * info of the loading page.
 */
class ShowNotifyInfoThread extends Thread {
    final GeneralNewsFragment fragment;

    ShowNotifyInfoThread(GeneralNewsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
            // An interrupt during the wait ends the thread without sending the message.
            return;
        }
        // Sent from this thread, the message is handled on refreshHandler's own looper thread.
        fragment.refreshHandler.sendEmptyMessage(0);
    }
}
