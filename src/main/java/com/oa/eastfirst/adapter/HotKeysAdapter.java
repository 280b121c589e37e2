/*
 * Shows the hot search words as a list in which only the first entry may be a header. That entry
 * is recognised by comparing it to HEADER, and it gets neither a click handler nor the enabled
 * state. Every other row gets a new click listener on each bind, holding the word it shows. That
 * listener looks up the adapter's listener at tap time, so setOnItemClickListener may be called
 * after rows are drawn.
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
import com.oa.eastfirst.util.AppUtils;
import com.oa.eastfirst.view.OnClickListener;

import java.util.List;

/**
 * SearchView's hot search words. SearchView puts the header "热门搜索" first; it is drawn as a
 * section title and is not clickable. A tap on a word hands the word to the listener.
 */
public class HotKeysAdapter extends BaseAdapter {
    /**
     * Must equal exactly the entry the caller puts first; any other first word is drawn and
     * handled as an ordinary word.
     */
    private static final String HEADER = "热门搜索";

    private Context context;
    private List<String> words;
    private OnClickListener listener;

    public HotKeysAdapter(Context context, List<String> words) {
        this.context = context;
        this.words = words;
    }

    public void setOnItemClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list reports no rows, so getItem and getView are never asked for a position.
        return words == null ? 0 : words.size();
    }

    @Override
    public Object getItem(int position) {
        return words.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private boolean isHeader(int position) {
        // words.get(0) is reached only when position is 0, and so only when the list has at least
        // one entry.
        return position == 0 && HEADER.equals(words.get(0));
    }

    @Override
    public boolean isEnabled(int position) {
        // A disabled position also gets no selection highlight and no item click from the
        // ListView.
        return !isHeader(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_hot_keyword, parent, false);
        }
        final String word = words.get(position);
        TextView wordText = (TextView) convertView.findViewById(R.id.tv_hot_keyword);
        wordText.setText(word);
        boolean night = BaseApplication.isNightMode;
        if (isHeader(position)) {
            wordText.setTextColor(AppUtils.getColor(night ? R.color.blue_night : R.color.main_red_day));
            // A recycled view may have shown a word before, so its old listener is removed and
            // clicking is turned off.
            convertView.setOnClickListener(null);
            convertView.setClickable(false);
        } else {
            wordText.setTextColor(AppUtils.getColor(night ? R.color.font_list_item_title_night
                    : R.color.font_list_item_title_day));
            // setOnClickListener also makes the view clickable again, undoing the header branch on
            // a view that was recycled from the header.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read on each tap, not at bind time, so a null listener only
                    // makes taps do nothing.
                    if (listener != null) {
                        listener.onClick(v, word);
                    }
                }
            });
        }
        convertView.findViewById(R.id.hot_keyword_line).setBackgroundResource(night ? R.color.mine_line_night
                : R.color.mine_line_day);
        return convertView;
    }
}
