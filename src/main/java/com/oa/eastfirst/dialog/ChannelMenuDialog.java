/*
 * Manages a PopupWindow holding a grid of channel names; the window is built once in the
 * constructor and reused for every show. show posts a delayed Runnable on the main looper.
 * dismiss, hide and any new show all cancel that Runnable first, so at most one show waits at a
 * time and a later hide beats an earlier delayed show. The adapter reads the titles, text colour
 * and click listener fields each time it builds a view, so setTitleList and setColors take effect
 * on the next redraw.
 */
package com.oa.eastfirst.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.dahe.HeNanTouTiao.R;

import com.oa.eastfirst.domain.TitleInfo;
import com.oa.eastfirst.view.IpopDismiss;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down grid of channels shown under an anchor view. Each item view carries its TitleInfo as
 * tag and goes to the item click listener. x/y = Integer.MIN_VALUE: drop down under the anchor,
 * otherwise shown at that window position.
 */
public class ChannelMenuDialog {

    private final View anchor;
    private final int x;
    private final int y;
    private final PopupWindow popup;
    private final View rootView;
    private final MenuAdapter adapter = new MenuAdapter();
    /**
     * Bound to the main looper, so delayed shows run on the UI thread whichever thread calls show.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private List<TitleInfo> titles = new ArrayList<TitleInfo>();
    private View.OnClickListener itemListener;
    private int textColor;
    private IpopDismiss dismissListener;
    /**
     * The show waiting on the handler, or null when none is queued.
     */
    private Runnable pendingShow;

    public ChannelMenuDialog(Context context, View anchor, int x, int y, List<TitleInfo> titleList,
                             View.OnClickListener listener) {
        this.anchor = anchor;
        this.x = x;
        this.y = y;
        // The day text colour is used until setColors replaces it.
        textColor = context.getResources().getColor(R.color.widget_text_day);
        rootView = LayoutInflater.from(context).inflate(R.layout.channel_menu_dialog, null);
        GridView grid = (GridView) rootView.findViewById(R.id.channel_menu_grid);
        grid.setAdapter(adapter);
        // The popup takes the full width, with its height fitted to the grid.
        popup = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Runs on every dismissal, whether it comes from dismiss, hide or the window itself.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
        setTitleList(titleList, listener);
    }

    /** Background and item text colours (colour values). */
    public void setColors(int backgroundColor, int textColor) {
        // The background changes on the root view at once. The items pick up the new text colour
        // through notifyDataSetChanged.
        rootView.setBackgroundColor(backgroundColor);
        this.textColor = textColor;
        adapter.notifyDataSetChanged();
    }

    public void setOnPopDismissListener(IpopDismiss listener) {
        this.dismissListener = listener;
    }

    public void setTitleList(List<TitleInfo> titleList, View.OnClickListener listener) {
        // A null list becomes an empty one, so the adapter never sees null. The given list is
        // kept, not copied, so later changes to it appear after the next notifyDataSetChanged.
        this.titles = titleList != null ? titleList : new ArrayList<TitleInfo>();
        this.itemListener = listener;
        adapter.notifyDataSetChanged();
    }

    /** Closes the menu at once. */
    public void dismiss() {
        cancelPendingShow();
        // Clearing the animation makes this dismissal instant. show sets the dialog animation
        // again.
        popup.setAnimationStyle(0);
        if (popup.isShowing()) {
            popup.dismiss();
        }
    }

    /** Closes the menu, fading it out when animation is true. */
    public void hide(boolean animation) {
        cancelPendingShow();
        if (popup.isShowing()) {
            // update applies the chosen animation style to the popup that is already showing,
            // before it is dismissed.
            popup.setAnimationStyle(animation ? android.R.style.Animation_Dialog : 0);
            popup.update();
            popup.dismiss();
        }
    }

    /** Shows the menu after delay ms, moved by offset {dx, dy}. */
    public void show(long delay, final int[] offset) {
        cancelPendingShow();
        pendingShow = new Runnable() {
            @Override
            public void run() {
                // Cleared first, so a later cancelPendingShow doesn't try to remove a Runnable
                // that has already run.
                pendingShow = null;
                // A menu that is already visible stays where it is, and the new offset is ignored.
                if (popup.isShowing()) {
                    return;
                }
                popup.setAnimationStyle(android.R.style.Animation_Dialog);
                // A missing offset or missing entries count as 0.
                int dx = offset != null && offset.length > 0 ? offset[0] : 0;
                int dy = offset != null && offset.length > 1 ? offset[1] : 0;
                // Either coordinate at MIN_VALUE selects drop-down mode. Otherwise the offset is
                // added to the fixed position: for example x 100 and dx 10 show the menu at 110.
                if (x == Integer.MIN_VALUE || y == Integer.MIN_VALUE) {
                    popup.showAsDropDown(anchor, dx, dy);
                } else {
                    popup.showAtLocation(anchor, Gravity.NO_GRAVITY, x + dx, y + dy);
                }
            }
        };
        // A zero or negative delay shows the menu synchronously on the calling thread.
        if (delay <= 0) {
            pendingShow.run();
        } else {
            handler.postDelayed(pendingShow, delay);
        }
    }

    private void cancelPendingShow() {
        if (pendingShow != null) {
            handler.removeCallbacks(pendingShow);
            pendingShow = null;
        }
    }

    class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public Object getItem(int position) {
            return titles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are always the TextViews created below, so the cast holds.
            TextView item = (TextView) convertView;
            if (item == null) {
                item = new TextView(parent.getContext());
                item.setGravity(Gravity.CENTER);
                item.setSingleLine(true);
                item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                // 34dp converted to pixels, for example 102 px at display density 3.
                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 34,
                        parent.getResources().getDisplayMetrics());
                item.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
            }
            TitleInfo title = titles.get(position);
            item.setText(title.getName());
            // The tag lets the shared click listener tell which channel was tapped.
            item.setTag(title);
            item.setTextColor(textColor);
            item.setOnClickListener(itemListener);
            return item;
        }
    }
}
