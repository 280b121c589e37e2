/*
 * Adapts a channel list to grid cells, reading night mode and the current page on each bind. The
 * edit mode, the hidden last cell and a pending removal index are set from outside. remove()
 * deletes the marked index, clears the mark, notifies and calls onRefresh. The list isn't copied,
 * so addItem edits the caller's list and leaves redrawing to the caller.
 */
package com.oa.eastfirst.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dahe.HeNanTouTiao.R;

import com.oa.eastfirst.application.BaseApplication;
import com.oa.eastfirst.domain.PageHolder;
import com.oa.eastfirst.domain.TitleInfo;
import com.oa.eastfirst.util.AppUtils;

import java.util.List;

/**
 * The user's channels in the edit grid (DragGrid). It works on the caller's list itself, so
 * addItem and remove change that list. In edit mode (1) every channel but the first two shows the
 * delete mark iv_dot. The cell of the page shown (PageHolder.page) is drawn selected.
 */
public class ChannelAdapter extends BaseAdapter {

    /**
     * Set by ChannelManageActivity. Cells then report clicks themselves and remove() reports the
     * change; without a callback the grid's own OnItemClickListener gets the clicks.
     */
    public interface ChannelAdapterCallback {
        void onItemClick(int position, View view, ViewGroup parent);

        void onRefresh();
    }

    private Context context;
    private List<TitleInfo> channels;
    /**
     * Null with the two-argument constructor; cells then get no click listener here.
     */
    private ChannelAdapterCallback callback;
    /**
     * Only 1 shows delete marks; any other value hides them.
     */
    private int editMode = 0;
    /** false hides the last cell, e.g. while a channel is being added. */
    private boolean visible = true;
    /**
     * -1 means nothing is marked; remove() ignores any index outside the list.
     */
    private int removePosition = -1;

    public ChannelAdapter(Context context, List<TitleInfo> channels) {
        this(context, channels, null);
    }

    public ChannelAdapter(Context context, List<TitleInfo> channels, ChannelAdapterCallback callback) {
        this.context = context;
        this.channels = channels;
        this.callback = callback;
    }

    @Override
    public int getCount() {
        // A null list gives zero cells rather than a NullPointerException.
        return channels == null ? 0 : channels.size();
    }

    @Override
    public TitleInfo getItem(int position) {
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_channel_grid, parent, false);
        }
        TextView textItem = (TextView) convertView.findViewById(R.id.text_item);
        View rlTextItem = convertView.findViewById(R.id.rl_text_item);
        View dot = convertView.findViewById(R.id.iv_dot);
        textItem.setText(channels.get(position).getName());
        textItem.setTextColor(AppUtils.getColor(BaseApplication.isNightMode
                ? R.color.h5_channel_text_night : R.color.h5_channel_text_day));
        rlTextItem.setBackgroundResource(BaseApplication.isNightMode
                ? R.drawable.h5_channel_cell_night : R.drawable.h5_channel_cell_day);
        // Compared by position, so the highlight follows the page index rather than the channel
        // object.
        boolean current = position == PageHolder.page;
        textItem.setSelected(current);
        rlTextItem.setSelected(current);
        // The first two channels are fixed and never show the delete mark.
        dot.setVisibility(editMode == 1 && position > 1 ? View.VISIBLE : View.GONE);
        // With visible false only the last cell is INVISIBLE: it keeps its grid space but draws
        // nothing.
        convertView.setVisibility(!visible && position == getCount() - 1 ? View.INVISIBLE : View.VISIBLE);
        if (callback != null) {
            final View cell = convertView;
            // Set on every bind, so a recycled cell reports its current position, not the one it
            // was made for.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onItemClick(position, cell, parent);
                }
            });
        }
        return convertView;
    }

    /** NewsPager's name for setEditMode. */
    public void setMode(int mode) {
        setEditMode(mode);
    }

    public void setEditMode(int mode) {
        editMode = mode;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void addItem(TitleInfo title) {
        // Appends without notifyDataSetChanged; the grid shows the new channel only after the
        // caller refreshes it.
        channels.add(title);
    }

    public void markRemove(int position) {
        removePosition = position;
    }

    /** Removes the channel given to markRemove. */
    public void remove() {
        // A mark outside the list, e.g. 5 on a 5-channel list, is dropped without effect; a valid
        // mark is removed and reset to -1, so a second remove() does nothing.
        if (removePosition < 0 || removePosition >= channels.size()) {
            return;
        }
        channels.remove(removePosition);
        removePosition = -1;
        notifyDataSetChanged();
        if (callback != null) {
            callback.onRefresh();
        }
    }

    /**
     * Returns the live list the adapter works on, not a copy.
     */
    public List<TitleInfo> getChannels() {
        return channels;
    }
}
