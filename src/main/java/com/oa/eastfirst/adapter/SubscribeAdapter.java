/*
 * Reuses the catalog row layout and binding from SubscribtCatalogAdapter and only rewires each
 * row's subscribe button.
 */
package com.oa.eastfirst.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.dahe.HeNanTouTiao.R;

import com.oa.eastfirst.domain.SubscribtCatalogInfo;
import com.oa.eastfirst.domain.TitleInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * SubscribtCatalogAdapter's catalog rows, but a tap on the subscribe button goes to the listener
 * set with setOnActionListener (with the row's SubscribtCatalogInfo) instead of toggling the
 * subscription here, so the host decides what subscribing means.
 */
public class SubscribeAdapter extends SubscribtCatalogAdapter {

    public SubscribeAdapter(Context context, List<SubscribtCatalogInfo> catalogs, ArrayList<TitleInfo> subscribedTitles,
                            ArrayList<TitleInfo> removedTitles) {
        super(context, catalogs, subscribedTitles, removedTitles);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Set on every getView call, after super has bound the row, so a recycled convertView
        // never keeps the listener, or the catalog entry, of the row it showed before. Setting it
        // last replaces whatever click handling the superclass bound to text_sub, which is what
        // routes the tap to the host.
        view.findViewById(R.id.text_sub).setOnClickListener(new SubscribeActionClickListener(this, catalogs.get(position)));
        return view;
    }
}
