/*
 * Dismisses the news pager's loading dialog when run, and does nothing while that dialog field is
 * still null.
 */
package com.oa.eastfirst.newspager;

class DismissDialogRunnable implements Runnable {

    final NewsPager pager;

    DismissDialogRunnable(NewsPager pager) {
        this.pager = pager;
    }

    @Override
    public void run() {
        if (pager.loadingDialog != null) {
            pager.loadingDialog.dismiss();
        }
    }
}
