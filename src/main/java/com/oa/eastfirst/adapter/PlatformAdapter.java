/*
 * Reuses ShareAdapter's cell views as they are and clears each cell's clickable flag after the
 * parent builds it.
 */
package com.oa.eastfirst.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.sharesdk.customshare.Platform;
import cn.sharesdk.customshare.ShareAdapter;

import java.util.List;

/**
 * InviteFriendActivity's share grid: ShareAdapter's cells, but the grid's OnItemClickListener
 * gets the taps (ShareAdapter makes every cell clickable for its own click listener).
 */
public class PlatformAdapter extends ShareAdapter {

    public PlatformAdapter(Context context, List<Platform> platforms) {
        super(context, platforms);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Cleared after super.getView on every bind, so a recycled cell ends up not clickable
        // whatever the parent set.
        view.setClickable(false);
        return view;
    }
}
