/*
 * Main-thread handler that applies messages to the news pager by their what code: 3 stores the
 * grid adapter carried in obj, 7 selects the index in arg1 and scrolls to it, and 6 scrolls back
 * to the current page, passing false.
 */
package com.oa.eastfirst.newspager;

import android.os.Handler;
import android.os.Message;
import android.widget.BaseAdapter;

/** Handles adapter updates and page selection messages for the news pager. */
class HomeHandler extends Handler {

    static final int SELECT_TITLE = 7;
    static final int SYNC_CURRENT = 6;
    static final int SET_GRID_ADAPTER = 3;

    final NewsPager pager;

    HomeHandler(NewsPager pager) {
        this.pager = pager;
    }

    @Override
    public void handleMessage(Message message) {
        // Codes other than 3, 6 and 7 fall through and are ignored; for code 3, obj must be a
        // BaseAdapter or the cast throws.
        switch (message.what) {
            case SET_GRID_ADAPTER:
                pager.gridAdapter = (BaseAdapter) message.obj;
                break;

            case SELECT_TITLE:
                // The index is stored before scrolling, so the pager's field already holds the new
                // selection when the scroll runs.
                pager.selectedIndex = message.arg1;
                pager.scrollToPosition(pager.selectedIndex);
                break;

            case SYNC_CURRENT:
                pager.scrollToCurrentPage(false);
                break;
        }
    }
}
