/*
 * Serves pages from the caller's fragment list and titles from the caller's channel list, both
 * held by reference. Changes the caller makes to either list show only after notifyDataSetChanged.
 * The pager never keeps an old page across that call.
 */
package com.oa.eastfirst.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.oa.eastfirst.domain.TitleInfo;
import com.oa.eastfirst.fragemnt.NewsFragment;

import java.util.ArrayList;

/**
 * One NewsFragment per user channel in the news ViewPager; the page titles (shown by the
 * TabPageIndicator) are the channel names. NewsPager rebuilds the fragment list when the channels
 * change, so every page is re-queried after notifyDataSetChanged.
 */
public class NewsFragmentPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<NewsFragment> fragments;
    private ArrayList<TitleInfo> titles;

    public NewsFragmentPagerAdapter(Activity activity, FragmentManager fm, ArrayList<NewsFragment> fragments,
                                    ArrayList<TitleInfo> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE for every object makes FragmentStatePagerAdapter drop all
        // current pages on a data change and ask getItem again.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The title list may be shorter than the fragment list; a position past its end gets an
        // empty title instead of an exception.
        return position < titles.size() ? titles.get(position).getName() : "";
    }
}
