package com.oa.eastfirst.adapter;

import android.view.View;

import com.oa.eastfirst.domain.SubscribtCatalogInfo;

class SubscribeClickListener2 implements View.OnClickListener {
    final SubscribeAdapter adapter;
    final SubscribtCatalogInfo info;

    SubscribeClickListener2(SubscribeAdapter adapter, SubscribtCatalogInfo info) {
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
