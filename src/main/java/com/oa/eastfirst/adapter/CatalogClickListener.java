/*
 * Passes a click on a catalog row, together with the entry captured when the row was bound, to the
 * adapter's listener. The listener is looked up only when the click happens.
 */
package com.oa.eastfirst.adapter;

import android.view.View;

import com.oa.eastfirst.domain.SubscribtCatalogInfo;

class CatalogClickListener implements View.OnClickListener {
    final SubscribtCatalogAdapter adapter;
    final SubscribtCatalogInfo info;
    CatalogClickListener(SubscribtCatalogAdapter adapter, SubscribtCatalogInfo info){
        this.adapter = adapter;
        this.info = info;
    }
    @Override
    public void onClick(View v) {
    	adapter.listener.onClick(v, info);
    }
}
