/*
 * Supplies one row per Platform in platformData for an adapter view. Each row shows the platform
 * image and tag, takes the platform id as its view id, and gets the shared click listener, so one
 * handler can tell platforms apart by view id. Rows are recycled through a ViewHolder kept as the
 * view tag. getItem and getItemId return null and 0, so callers use the row id instead.
 */
package cn.sharesdk.customshare;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dahe.HeNanTouTiao.R;

import com.nineoldandroids.view.ViewHelper;
import com.oa.eastfirst.application.BaseApplication;
import com.oa.eastfirst.util.AppUtils;

import java.util.List;

public class ShareAdapter extends BaseAdapter {

    View.OnClickListener listener;
    Context context;
    /**
     * Must not be null, since getCount and getView read it directly.
     */
    List<Platform> platformData;     //分享平台的数据

    LayoutInflater inflater;

    public ShareAdapter(Context context, List<Platform> platformData) {
        this.context = context;
        this.platformData = platformData;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {

        return platformData.size();
    }

    @Override
    public Object getItem(int position) {

        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Takes effect for rows bound after the call, because getView attaches the listener on every
     * bind.
     */
    public void setListener(View.OnClickListener listener) {
        this.listener = listener;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewholder;
        Platform platform = platformData.get(position);
        // A new row is inflated only when no recycled view is offered; otherwise its held image
        // and text views are reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_share, null);
            viewholder = new ViewHolder();
            viewholder.img = (ImageView) convertView.findViewById(R.id.img_share);
            viewholder.text = (TextView) convertView.findViewById(R.id.tv_share);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }
        // Both branches set the colour and the alpha value, so a recycled row never keeps the
        // other state.
        if (BaseApplication.isNightMode) {
            viewholder.text.setTextColor(AppUtils.getColor(R.color.news_source_night));
            ViewHelper.setAlpha(viewholder.img, 0.7f);
        } else {
            viewholder.text.setTextColor(AppUtils.getColor(R.color.font_login_black));
            ViewHelper.setAlpha(viewholder.img, 1f);
        }
        viewholder.img.setImageResource(platform.getImage());
        viewholder.text.setText(platform.getTag());
        // With the platform id as the view id, a handler that switches on v.getId(), as
        // CustomShare.onClick does, can identify the platform.
        convertView.setId(platform.getId());
        // A null listener clears any listener the recycled row had.
        convertView.setOnClickListener(listener);
        return convertView;

    }

    class ViewHolder {
        ImageView img;
        TextView text;
    }
}
