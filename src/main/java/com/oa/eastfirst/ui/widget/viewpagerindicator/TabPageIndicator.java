/*
 * Renders one text tab per channel in a horizontal strip and keeps the selected tab in step with a
 * ViewPager both ways. setViewPager installs this object as the pager's only page-change listener,
 * clearing it on a previous pager, and rebuilds the tabs; the listener given to
 * setOnPageChangeListener only gets events forwarded from here, and setting another listener on
 * the pager directly would replace this one. Tab taps reach the pager through setCurrentItem, page
 * selections come back through onPageSelected, and both end in selectTab, which recolours the tabs
 * and centres the chosen one.
 */
package com.oa.eastfirst.ui.widget.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dahe.HeNanTouTiao.R;

import com.oa.eastfirst.application.BaseApplication;
import com.oa.eastfirst.domain.TitleInfo;

import java.util.ArrayList;

/**
 * Scrolling row of channel tabs bound to a ViewPager: a tab tap selects its page, a page change
 * selects and centres its tab. It listens to the pager itself and passes page events on to the
 * listener given with setOnPageChangeListener.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    private final LinearLayout tabLayout;
    /**
     * Never null, since setUserChannelList swaps null for an empty list; the given list is held,
     * not copied.
     */
    private ArrayList<TitleInfo> channels = new ArrayList<TitleInfo>();
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageListener;
    /**
     * Highlighted tab index; notifyDataSetChanged pulls it back inside the tab count, but
     * setCurrentItem stores any value it gets.
     */
    private int selectedIndex;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabLayout = new LinearLayout(context);
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setUserChannelList(ArrayList<TitleInfo> channels) {
        this.channels = channels != null ? channels : new ArrayList<TitleInfo>();
        notifyDataSetChanged();
    }

    public void setViewPager(ViewPager pager, int initialPosition) {
        if (viewPager != null && viewPager != pager) {
            // Detaches from the old pager so it stops driving these tabs.
            viewPager.setOnPageChangeListener(null);
        }
        viewPager = pager;
        pager.setOnPageChangeListener(this);
        notifyDataSetChanged();
        // An index with no tab only updates selectedIndex and highlights nothing.
        setCurrentItem(initialPosition);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageListener = listener;
    }

    public void setCurrentItem(int index) {
        if (viewPager != null) {
            // A page change here also reaches onPageSelected, which runs selectTab again with the
            // same index.
            viewPager.setCurrentItem(index);
        }
        selectTab(index);
    }

    private void notifyDataSetChanged() {
        // Rebuilt from scratch; old tab views and their click handlers are dropped.
        tabLayout.removeAllViews();
        int padding = getResources().getDimensionPixelSize(R.dimen.tab_indicator_padding);
        for (int i = 0; i < channels.size(); i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(channels.get(i).getName());
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(index);
                }
            });
            tabLayout.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // When the list shrank below the selection it moves to the last tab, or 0 when empty; e.g.
        // selection 7 with 3 channels becomes 2.
        if (selectedIndex >= channels.size()) {
            selectedIndex = Math.max(0, channels.size() - 1);
        }
        selectTab(selectedIndex);
    }

    private void selectTab(int index) {
        selectedIndex = index;
        updateNightView();
        final View tab = tabLayout.getChildAt(index);
        if (tab != null) {
            // Posted so the scroll uses widths after layout; freshly added tabs have zero width
            // until then.
            post(new Runnable() {
                @Override
                public void run() {
                    // Centres the tab: left 400, width 100 in a 600 px strip give scroll x 150;
                    // HorizontalScrollView clamps values beyond its ends.
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            });
        }
    }

    /** Recolours the tabs for day or night mode (BaseApplication.isNightMode). */
    public void updateNightView() {
        boolean night = BaseApplication.isNightMode;
        int normal = getResources().getColor(night ? R.color.tab_indicator_text_night : R.color.tab_indicator_text_day);
        int selected = getResources().getColor(night ? R.color.tab_indicator_text_selected_night
                : R.color.tab_indicator_text_selected_day);
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            TextView tab = (TextView) tabLayout.getChildAt(i);
            tab.setSelected(i == selectedIndex);
            tab.setTextColor(i == selectedIndex ? selected : normal);
            // The selected tab is also 1 sp larger, which changes its width.
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, i == selectedIndex ? 17 : 16);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Scroll and state events are only forwarded; nothing here reacts to them.
        if (pageListener != null) {
            pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        selectTab(position);
        if (pageListener != null) {
            pageListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageListener != null) {
            pageListener.onPageScrollStateChanged(state);
        }
    }
}
