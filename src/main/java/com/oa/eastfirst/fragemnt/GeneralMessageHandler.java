/*
 * Handles messages for a general news fragment, dropping every message while the fragment is
 * refreshing. Message 0 either shows cached data once, guarded by canRefresh, or asks for a reload
 * when the data is expired or empty. Message 1 always asks for a reload. A reload request goes to
 * the host's handler as what=7, with the fragment index in arg1 and its title in obj.
 */
package com.oa.eastfirst.fragemnt;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.oa.eastfirst.util.NetworkUtil;

class GeneralMessageHandler extends Handler {
    final GeneralNewsFragment fragment;

    GeneralMessageHandler(GeneralNewsFragment fragment) {
        this.fragment = fragment;
    }

    public void handleMessage(Message msg) {
        if (!fragment.isRefreshing()) {
            if (msg.what == 0) {
                // The first what=0 shows cached data through baseShow(null) and then clears
                // canRefresh, so later what=0 messages take the expiry check instead.
                if (fragment.canRefresh) {
                    Log.e("xxfigo", "mFirstShow");
                    fragment.useCachedData = true;
                    fragment.baseShow(null);
                    fragment.canRefresh = false;
                } else if (fragment.isDataExpired()
                        || fragment.topNewsInfos == null || fragment.topNewsInfos.size() <= 0) {
                    // A reload request (what=7) for this fragment's index goes to the loading page
                    // only when the network is up. Offline, nothing happens.
                    if (NetworkUtil.isNetworkAvailable(fragment.getActivity())) {
                        Message m = new Message();
                        m.what = 7;
                        m.arg1 = fragment.index;
                        m.obj = fragment.titleName;
                        fragment.host.getHandler().sendMessage(m);
                    }
                }
            } else if (msg.what == 1) {
                Message m = new Message();
                m.what = 7;
                m.arg1 = fragment.index;
                m.obj = fragment.titleName;
                fragment.host.getHandler().sendMessage(m);
            }
            super.handleMessage(msg);
        }
    }
}
