/*
 * Shows category titles as rows and highlights the one at selectedPosition with a larger colored
 * title and a visible underline, in night or day colors chosen from BaseApplication.isNightMode.
 * Each row gets a CategoryClickListener that moves the highlight and passes the clicked TitleInfo
 * to the listener given through setItemClickListener. That listener must be set before any row is
 * clicked.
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
import com.oa.eastfirst.domain.TitleInfo;
import com.oa.eastfirst.view.OnClickListener;

import java.util.List;

public class CategoryAdapter extends BaseAdapter
{
    Context context;
    LayoutInflater inflater;

    List<TitleInfo> titles;

    public CategoryAdapter(Context context, List<TitleInfo> titles) {
        this.context = context;
        this.titles = titles;
        inflater = LayoutInflater.from(context);
    }

    /**
     * The row to highlight. It starts at 0, so the first title is highlighted until a click moves
     * it. CategoryClickListener writes it and then refreshes the list.
     */
    int selectedPosition = 0;

    public void setItemClickListener(OnClickListener listener)
    {
        itemClickListener = listener;
    }
    /**
     * Receives the clicked row's view and its TitleInfo. It is called without a null check.
     */
    OnClickListener itemClickListener;

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }


    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        CategoryViewHolder holder;
        // A row is inflated, and its underline and title views cached in the tag, only when the
        // list has no view to recycle.
        if(view == null)
        {
            view = inflater.inflate(R.layout.item_subscribt_catagory, null);
            holder = new CategoryViewHolder();
            holder.lineView = view.findViewById(R.id.line_catagory);
            holder.titleView = (TextView) view.findViewById(R.id.text_catagory);
            view.setTag(holder);
        }
        else
        {
            holder = (CategoryViewHolder) view.getTag();
        }

        // A recycled row may still carry selected styling, so every branch sets the color, size
        // and underline visibility again.
        if (BaseApplication.isNightMode)
        {
            if (position == selectedPosition)
            {
                holder.titleView.setTextColor(context.getResources().getColor(R.color.blue_night));
                holder.titleView.setTextSize(18);
                holder.lineView.setBackgroundResource(R.color.blue_night);
                holder.lineView.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.titleView.setTextColor(context.getResources().getColor(R.color.txt_refresh));
                holder.titleView.setTextSize(16);
                holder.lineView.setVisibility(View.INVISIBLE);
            }
        }
        else
        {
             if (position == selectedPosition)
            {
                holder.titleView.setTextColor(context.getResources().getColor(R.color.bg_titlebar));
                holder.titleView.setTextSize(18);
                holder.lineView.setVisibility(View.VISIBLE);
                holder.lineView.setBackgroundResource(R.color.bg_titlebar);
            }
            else
            {
                holder.titleView.setTextColor(context.getResources().getColor(R.color.txt_refresh));
                holder.titleView.setTextSize(16);
                holder.lineView.setVisibility(View.INVISIBLE);
            }
        }
        // Matches the underline to the title's width from its last layout pass. A title that has
        // not been laid out yet reports 0.
        holder.lineView.getLayoutParams().width = holder.titleView.getWidth();

        final TitleInfo info = titles.get(position);
        ((CategoryViewHolder)view.getTag()).titleView.setText(info.getName());
        // A new listener on each bind ties the click to this position and TitleInfo, not to
        // whatever row the view showed before.
        view.setOnClickListener(new CategoryClickListener(this, position, info));

        return view;
    }

    class CategoryViewHolder
    {
        TextView titleView;
        View lineView;
    }
}
