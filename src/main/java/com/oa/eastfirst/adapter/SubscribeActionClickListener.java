/*
 * Forwards a tap on a catalog row's subscribe button to the SubscribeAdapter's action listener,
 * together with that row's SubscribtCatalogInfo; SubscribeAdapter creates one of these per row as
 * it binds views.
 */
package com.oa.eastfirst.adapter;

import android.view.View;

import com.oa.eastfirst.domain.SubscribtCatalogInfo;

class SubscribeActionClickListener implements View.OnClickListener {
    final SubscribeAdapter adapter;
    final SubscribtCatalogInfo info;

    SubscribeActionClickListener(SubscribeAdapter adapter, SubscribtCatalogInfo info) {
        this.adapter = adapter;
        this.info = info;
    }

    @Override
    public void onClick(View v) {
        // Passes the clicked view on, together with the catalog entry captured when this listener
        // was made.
        adapter.listener.onClick(v, this.info);

    }
}
