/*
 * Binds a list of news items to ListView rows and picks a layout for each row. An item with fewer
 * than three images gets one side image, an item with three or more gets three equal thumbnails,
 * and a trailing load-more row is built by the SubscribeNewsFragment. getCount adds that extra
 * row, getItemViewType picks the type from position and image count, and getView inflates or
 * recycles the matching holder. getView then applies night or day colors, a read-state title
 * color, the saved text size, time or tag labels and images. While binding, getView also asks the
 * fragment to load more when the fifth-from-last item is shown.
 */
package com.oa.eastfirst.adapter;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dahe.HeNanTouTiao.R;

import com.oa.eastfirst.activity.MainActivity;
import com.oa.eastfirst.application.BaseApplication;
import com.oa.eastfirst.domain.Image;
import com.oa.eastfirst.domain.NewsSearchInfo;
import com.oa.eastfirst.fragemnt.SubscribeNewsFragment;
import com.oa.eastfirst.newspager.NewsPager;
import com.oa.eastfirst.ui.widget.RefreshListview;
import com.oa.eastfirst.util.AppUtils;
import com.oa.eastfirst.util.CacheUtil;
import com.oa.eastfirst.util.ImageLoader;
import com.oa.eastfirst.util.PrefUtils;

import java.util.ArrayList;
import java.util.List;

public class NewsListAdapter extends BaseAdapter {

    /**
     * 少于三张图片的View
     */
    public static int TYPE_SMALL_IMAGE = 0;
    /**
     * 三张图片的View
     */
    public static int TYPE_THREE_IMAGE = 1;
    /**
     * 正在加载的View
     */
    private int TYPE_FOOTER = 2;
    /**
     * 顶部图片的View
     */
    public static int TYPE_TOP_NEWS = 3;

    public static int TYPE_EXTRA = 4;


    private int STATE_IDLE = 0;

    private int NO_SELECTION = -1;

    private int PAGE_SIZE = 2;

    /**
     * getView requests more items only while this equals STATE_IDLE.
     */
    private int loadState = STATE_IDLE;

    /**
     * Runs parallel to checkedIds: a true flag at index i shows a tag label for checkedIds.get(i)
     * in place of the time. checkedIds must therefore have an entry at every index whose flag is
     * true. While this list is empty, rows show the time instead.
     */
    private List<Boolean> checkedFlags = new ArrayList<Boolean>();

    private List<Integer> checkedIds = new ArrayList<Integer>();

    /**
     * Backing data. The adapter keeps the caller's reference rather than a copy, so changes to
     * that list appear after notifyDataSetChanged.
     */
    private List<NewsSearchInfo.NewsData> newsList;

    /**
     * Supplies the resources for colors, the load-more request, the footer view and the top-news
     * image loads.
     */
    private SubscribeNewsFragment fragment;

    /**
     * Provides the screen width, density and image-loading context for the image rows.
     */
    private MainActivity activity;

    private RefreshListview refreshListView;

    private NewsPager pager;

    private int lastScrollPosition;

    public NewsListAdapter(List<NewsSearchInfo.NewsData> newsList, SubscribeNewsFragment fragment,
                           MainActivity activity, RefreshListview refreshListView, NewsPager pager) {
        super();
        this.newsList = newsList;
        this.fragment = fragment;
        this.activity = activity;
        this.refreshListView = refreshListView;
        this.pager = pager;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is always the final position. For example, with 10 items getCount is 11, and
        // position 10 becomes TYPE_FOOTER before newsList.get would go out of range.
        if (getCount() - 1 == position) {
            return TYPE_FOOTER;
        }
        //少于三张图片，则显示一张图片的列表
        if (newsList.get(position).getImgList().size() < 3) {
            return TYPE_SMALL_IMAGE;
        }
        //有三张及以上图片，则显示三张图片的列表
        return TYPE_THREE_IMAGE;
    }


    @Override
    public int getViewTypeCount() {
        // ListView needs every type returned by getItemViewType to lie between 0 and
        // getViewTypeCount() - 1. The value 5 covers the values 0 to 4.
        return 5;
    }


    /**
     * An empty list gives 0 rows and no footer.
     */
    @Override
    public int getCount() {
        //最后伪加一条footerView
        return newsList.size() > 0 ? newsList.size() + 1 : newsList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for the footer position and for any index outside the items, so getView's
        // data may be null.
        return position >= 0 && position < newsList.size() ? newsList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //显示加载更多
        if (newsList.size() - position == 5 && loadState == STATE_IDLE) {
            // Fires each time exactly the fifth row from the end is bound, for example position 15
            // of 20 items.
            fragment.requestLoadMore();
        }

        //与上次位置相差超过8条时重置
        if (Math.abs(position - lastScrollPosition) > 8) {
            lastScrollPosition = 0;
        }

        // Shared by the small-image and three-image branches. The top-news branch uses its own
        // holder type.
        ViewHolder holder = null;
        NewsSearchInfo.NewsData data = (NewsSearchInfo.NewsData) getItem(position);
        int type = getItemViewType(position);
        // Top-news rows inflate item_news_topnews and show the first image, if there is one, over
        // a night or day placeholder.
        if (type == TYPE_TOP_NEWS) {
            TopNewsHolder topNewsViewHolder;
            if (convertView == null) {
                convertView = AppUtils.inflate(R.layout.item_news_topnews);
                topNewsViewHolder = new TopNewsHolder();
                topNewsViewHolder.titleView = (TextView) convertView.findViewById(R.id.txt_toptitle);
                topNewsViewHolder.image = (ImageView) convertView.findViewById(R.id.img_topnews);
                convertView.setTag(topNewsViewHolder);
            } else {
                topNewsViewHolder = (TopNewsHolder) convertView.getTag();
            }
            // The title size comes from the saved text_size preference, or 17 when none is saved.
            // The image rows use AppUtils.defaultTextSize as their default instead.
            topNewsViewHolder.titleView.setTextSize(PrefUtils.getInt(AppUtils.getContext(), "text_size",
                    17));
            if (data != null) {
                topNewsViewHolder.titleView.setText(data.getTitle());
            }
            String url = data.getImgList().size() != 0 ? data.getImgList().get(0).getSrc() : null;

            if (!TextUtils.isEmpty(url)) {
                if (BaseApplication.isNightMode) {
                    ImageLoader.loadImage(fragment, url, topNewsViewHolder.image,
                            R.drawable.mo_top_news_night);
                } else {
                    ImageLoader.loadImage(fragment, url, topNewsViewHolder.image, R.drawable.mo_top_news);
                }
            }

        } else if (type == TYPE_SMALL_IMAGE) {
            // Inflates layout_topnews_item and caches its views in a SingleImageHolder. A recycled
            // view of this type already carries that holder in its tag.
            if (convertView == null) {
                convertView = AppUtils.inflate(R.layout.layout_topnews_item);
                holder = new SingleImageHolder();
                ((SingleImageHolder) holder).itemLayout = (LinearLayout) convertView.findViewById(R.id.ll_item1);
                holder.timeContainer = (LinearLayout) convertView.findViewById(R.id.ll_time);
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_topic);
                holder.sourceView = (TextView) convertView.findViewById(R.id.tv_source);
                holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
                ((SingleImageHolder) holder).image = (ImageView) convertView.findViewById(R.id.iv);
                holder.divider = convertView.findViewById(R.id.line);
                convertView.setTag(holder);
            } else {
                holder = (SingleImageHolder) convertView.getTag();
            }
            if (data != null) {
                List<Image> imgList = data.getImgList();
                // A row without images shows the placeholder.
                String url = imgList.size() != 0 ? imgList.get(0).getSrc() : null;
                // Night mode swaps the background, source and time colors and divider, and dims
                // the image to 70% opacity. Day mode sets all of these back, including full
                // opacity, so a recycled row never keeps the other mode's look.
                if (BaseApplication.isNightMode) {
                    ((SingleImageHolder) holder).itemLayout
                            .setBackgroundResource(R.drawable.night_listview_item_backgroud);
                    ((SingleImageHolder) holder).sourceView.setTextColor(fragment.getResources()
                            .getColor(R.color.night_source));
                    ((SingleImageHolder) holder).timeView.setTextColor(fragment.getResources().getColor(
                            R.color.night_source));
                    ((SingleImageHolder) holder).divider
                            .setBackgroundResource(R.drawable.night_line_backgroud);
                    com.nineoldandroids.view.ViewHelper.setAlpha(((SingleImageHolder) holder).image, 0.7F);
                    ImageLoader.loadImage(activity, url, ((SingleImageHolder) holder).image,
                            R.drawable.detail_backgroud_night);
                } else {
                    ((SingleImageHolder) holder).itemLayout
                            .setBackgroundResource(R.drawable.listview_item_backgroud_day);
                    ((SingleImageHolder) holder).sourceView.setTextColor(fragment.getResources()
                            .getColor(R.color.day_source));
                    ((SingleImageHolder) holder).timeView.setTextColor(fragment.getResources().getColor(
                            R.color.day_source));
                    ((SingleImageHolder) holder).divider
                            .setBackgroundResource(R.drawable.line_backgroud);
                    com.nineoldandroids.view.ViewHelper.setAlpha(((SingleImageHolder) holder).image, 1.0F);
                    ImageLoader.loadImage(activity, url, ((SingleImageHolder) holder).image,
                            R.drawable.detail_backgroud);
                }
                // A row counts as read when its URL appears as a substring of the cached
                // news_ids_cache string. Read rows get the selected title color.
                if (CacheUtil.getString(AppUtils.getContext(), "news_ids_cache", "").contains(
                        data.getUrl())) {
                    if (BaseApplication.isNightMode) {
                        ((SingleImageHolder) holder).titleView.setTextColor(fragment.getResources()
                                .getColor(R.color.item_selected_night));
                    } else {
                        ((SingleImageHolder) holder).titleView.setTextColor(fragment.getResources()
                                .getColor(R.color.item_selected));
                    }
                } else {
                    if (BaseApplication.isNightMode) {
                        ((SingleImageHolder) holder).titleView.setTextColor(fragment.getResources()
                                .getColor(R.color.night_tv_topic));
                    } else {
                        ((SingleImageHolder) holder).titleView.setTextColor(fragment.getResources()
                                .getColor(R.color.news_source_day));
                    }
                }
                ((SingleImageHolder) holder).titleView.setTextSize(PrefUtils.getInt(AppUtils.getContext(),
                        "text_size", AppUtils.defaultTextSize));
                ((SingleImageHolder) holder).titleView.setText(data.getTitle());
                ((SingleImageHolder) holder).sourceView.setText(data.getSource());
                bindNewsSummary(data);

                //显示时间或者标签
                if (checkedFlags.size() == 0) {
                    //这里时间只有一个，所以直接设置就好了
                    String time = AppUtils.formatTime(Long.parseLong(data.getTs()));
                    // Reusing the container's first child as the time label keeps a recycled row
                    // from stacking extra labels. Long.parseLong throws NumberFormatException if
                    // the item's ts is not a whole number.
                    TextView tv = null;
                    if (((SingleImageHolder) holder).timeContainer.getChildCount() > 0) {
                        tv = (TextView) ((SingleImageHolder) holder).timeContainer.getChildAt(0);
                    } else {
                        tv = new TextView(AppUtils.getContext());
                        ((SingleImageHolder) holder).timeContainer.addView(tv);
                    }
                    tv.setTextSize(10);
                    tv.setText(time);
                    // A reused first child may have been a tag label from an earlier binding, so
                    // its size, background and color are all reset here.
                    tv.setBackgroundResource(android.R.color.transparent);

                    if (BaseApplication.isNightMode) {
                        tv.setTextColor(fragment.getResources().getColor(R.color.night_source));
                    } else {
                        tv.setTextColor(fragment.getResources().getColor(R.color.day_source));
                    }
                } else {
                    ((SingleImageHolder) holder).timeContainer.removeAllViews();
                    LinearLayout.LayoutParams layoutParams = null;

                    // Tag mode first removes the old children, then adds one 8sp label for each
                    // true flag, sized to its content with a 3px right margin. The layout's own
                    // timeView is hidden once any flag is true. Example: flags [true, false, true]
                    // with ids [a, b, c] add labels for a and c only.
                    for (int i = 0; i < checkedFlags.size(); i++) {
                        if (checkedFlags.get(i)) {
                            ((SingleImageHolder) holder).timeView.setVisibility(View.GONE);
                            TextView newView = new TextView(AppUtils.getContext());
                            newView.setTextSize(8.0f);
                            AppUtils.showTag(newView, checkedIds.get(i), BaseApplication.isNightMode);
                            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams.setMargins(0, 0, 3, 0);
                            ((SingleImageHolder) holder).timeContainer.addView(newView, layoutParams);
                        }
                    }
                }
                convertView.setVisibility(View.VISIBLE);
            }

        } else if (type == TYPE_THREE_IMAGE) {
            // Inflates layout_topnews3_item and caches its views in a ThreeImageHolder.
            if (convertView == null) {
                convertView = AppUtils.inflate(R.layout.layout_topnews3_item);
                holder = new ThreeImageHolder();
                ((ThreeImageHolder) holder).itemLayout = (LinearLayout) convertView.findViewById(R.id.ll_item);
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_topic);
                holder.sourceView = (TextView) convertView.findViewById(R.id.tv_source);
                holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
                holder.timeContainer = (LinearLayout) convertView.findViewById(R.id.ll_time);
                ((ThreeImageHolder) holder).image1 = (ImageView) convertView.findViewById(R.id.iv1);
                ((ThreeImageHolder) holder).image2 = (ImageView) convertView.findViewById(R.id.iv2);
                ((ThreeImageHolder) holder).image3 = (ImageView) convertView.findViewById(R.id.iv3);
                // Thumbnails are sized once, at inflation, from the screen width: each is a third
                // of (width - 40dp) wide and a quarter of it high, a 4:3 shape. Example: 1080px
                // wide at density 3 leaves 1080 - 120 = 960, so each image is 320 x 240 px. A
                // recycled view keeps the size computed when it was first inflated.
                float density = activity.getResources().getDisplayMetrics().density;
                int width = activity.getWindowManager().getDefaultDisplay().getWidth();
                activity.getWindowManager().getDefaultDisplay().getHeight();
                ViewGroup.LayoutParams layoutParams = ((ThreeImageHolder) holder).image1
                        .getLayoutParams();
                layoutParams.width = (width - (int) (40 * density)) / 3;
                layoutParams.height = (width - (int) (40 * density)) / 4;
                ((ThreeImageHolder) holder).image1.setLayoutParams(layoutParams);
                ViewGroup.LayoutParams layoutParams2 = ((ThreeImageHolder) holder).image2
                        .getLayoutParams();
                layoutParams2.width = (width - (int) (40 * density)) / 3;
                layoutParams2.height = (width - (int) (40 * density)) / 4;
                ((ThreeImageHolder) holder).image2.setLayoutParams(layoutParams2);
                ViewGroup.LayoutParams layoutParams3 = ((ThreeImageHolder) holder).image3
                        .getLayoutParams();
                layoutParams3.width = (width - (int) (40 * density)) / 3;
                layoutParams3.height = (width - (int) (40 * density)) / 4;
                ((ThreeImageHolder) holder).image3.setLayoutParams(layoutParams3);
                holder.divider = convertView.findViewById(R.id.line);
                convertView.setTag(holder);
            } else {
                holder = (ThreeImageHolder) convertView.getTag();
            }
            // Uses the same night and day styling as the small-image row, except that image
            // opacity is set further down.
            if (BaseApplication.isNightMode) {
                ((ThreeImageHolder) holder).itemLayout
                        .setBackgroundResource(R.drawable.night_listview_item_backgroud);
                ((ThreeImageHolder) holder).sourceView.setTextColor(fragment.getResources().getColor(
                        R.color.night_source));
                ((ThreeImageHolder) holder).timeView.setTextColor(fragment.getResources().getColor(
                        R.color.night_source));
                ((ThreeImageHolder) holder).divider
                        .setBackgroundResource(R.drawable.night_line_backgroud);
            } else {
                ((ThreeImageHolder) holder).itemLayout
                        .setBackgroundResource(R.drawable.listview_item_backgroud_day);
                ((ThreeImageHolder) holder).sourceView.setTextColor(fragment.getResources().getColor(
                        R.color.day_source));
                ((ThreeImageHolder) holder).timeView.setTextColor(fragment.getResources().getColor(
                        R.color.day_source));
                ((ThreeImageHolder) holder).divider
                        .setBackgroundResource(R.drawable.line_backgroud);
            }
            // Uses the same substring read check as the small-image branch.
            if (CacheUtil.getString(AppUtils.getContext(), "news_ids_cache", "").contains(
                    data.getUrl())) {
                if (BaseApplication.isNightMode) {
                    ((ThreeImageHolder) holder).titleView.setTextColor(fragment.getResources()
                            .getColor(R.color.item_selected_night));
                } else {
                    ((ThreeImageHolder) holder).titleView.setTextColor(fragment.getResources()
                            .getColor(R.color.item_selected));
                }
            } else {
                if (BaseApplication.isNightMode) {
                    ((ThreeImageHolder) holder).titleView.setTextColor(fragment.getResources()
                            .getColor(R.color.night_tv_topic));
                } else {
                    ((ThreeImageHolder) holder).titleView.setTextColor(fragment.getResources()
                            .getColor(R.color.news_source_day));
                }
            }
            ((ThreeImageHolder) holder).image1.setVisibility(View.VISIBLE);
            ((ThreeImageHolder) holder).image2.setVisibility(View.VISIBLE);
            ((ThreeImageHolder) holder).image3.setVisibility(View.VISIBLE);
            // All three thumbnails were just made visible again for this bind. The text, time and
            // tag binding below mirrors the small-image branch.
            if (data != null) {
                ((ThreeImageHolder) holder).titleView.setTextSize(PrefUtils.getInt(AppUtils.getContext(),
                        "text_size", AppUtils.defaultTextSize));
                ((ThreeImageHolder) holder).titleView.setText(data.getTitle());
                ((ThreeImageHolder) holder).sourceView.setText(data.getSource());
                bindNewsSummary(data);

                //显示时间或者标签
                if (checkedFlags.size() == 0) {
                    //这里时间只有一个，所以直接设置就好了
                    String time = AppUtils.formatTime(Long.parseLong(data.getTs()));
                    // Reuses the first child as the time label, as the small-image branch does.
                    TextView tv = null;
                    if (((ThreeImageHolder) holder).timeContainer.getChildCount() > 0) {
                        tv = (TextView) ((ThreeImageHolder) holder).timeContainer.getChildAt(0);
                    } else {
                        tv = new TextView(AppUtils.getContext());
                        ((ThreeImageHolder) holder).timeContainer.addView(tv);
                    }
                    tv.setTextSize(10);
                    tv.setText(time);
                    tv.setBackgroundResource(android.R.color.transparent);

                    if (BaseApplication.isNightMode) {
                        tv.setTextColor(fragment.getResources().getColor(R.color.night_source));
                    } else {
                        tv.setTextColor(fragment.getResources().getColor(R.color.day_source));
                    }
                } else {
                    ((ThreeImageHolder) holder).timeContainer.removeAllViews();
                    // Builds the same tag labels as the small-image branch.
                    LinearLayout.LayoutParams layoutParams = null;

                    for (int i = 0; i < checkedFlags.size(); i++) {
                        if (checkedFlags.get(i)) {
                            ((ThreeImageHolder) holder).timeView.setVisibility(View.GONE);
                            TextView newView = new TextView(AppUtils.getContext());
                            newView.setTextSize(8.0f);
                            AppUtils.showTag(newView, checkedIds.get(i), BaseApplication.isNightMode);
                            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams.setMargins(0, 0, 3, 0);
                            ((ThreeImageHolder) holder).timeContainer.addView(newView, layoutParams);
                        }
                    }
                }
                // This row type is chosen only for items with three or more images, and the guard
                // keeps get(2) in range. Night mode dims all three images to 70% and uses night
                // placeholders.
                if (data.getImgList().size() >= 3) {
                    if (BaseApplication.isNightMode) {
                        com.nineoldandroids.view.ViewHelper.setAlpha(((ThreeImageHolder) holder).image1, 0.7F);
                        com.nineoldandroids.view.ViewHelper.setAlpha(((ThreeImageHolder) holder).image2, 0.7F);
                        com.nineoldandroids.view.ViewHelper.setAlpha(((ThreeImageHolder) holder).image3, 0.7F);
                        ImageLoader.loadImage(activity, data.getImgList().get(0).getSrc(),
                                ((ThreeImageHolder) holder).image1,
                                R.drawable.detail_backgroud_night);
                        ImageLoader.loadImage(activity, data.getImgList().get(1).getSrc(),
                                ((ThreeImageHolder) holder).image2,
                                R.drawable.detail_backgroud_night);
                        ImageLoader.loadImage(activity, data.getImgList().get(2).getSrc(),
                                ((ThreeImageHolder) holder).image3,
                                R.drawable.detail_backgroud_night);
                    } else {
                        com.nineoldandroids.view.ViewHelper.setAlpha(((ThreeImageHolder) holder).image1, 1.0F);
                        com.nineoldandroids.view.ViewHelper.setAlpha(((ThreeImageHolder) holder).image2, 1.0F);
                        com.nineoldandroids.view.ViewHelper.setAlpha(((ThreeImageHolder) holder).image3, 1.0F);
                        ImageLoader.loadImage(activity, data.getImgList().get(0).getSrc(),
                                ((ThreeImageHolder) holder).image1, R.drawable.detail_backgroud);
                        ImageLoader.loadImage(activity, data.getImgList().get(1).getSrc(),
                                ((ThreeImageHolder) holder).image2, R.drawable.detail_backgroud);
                        ImageLoader.loadImage(activity, data.getImgList().get(2).getSrc(),
                                ((ThreeImageHolder) holder).image3, R.drawable.detail_backgroud);
                    }
                }
                convertView.setVisibility(View.VISIBLE);
            }
        } else if (type == TYPE_FOOTER) {
            // The footer view comes from the fragment on every bind, and the recycled convertView
            // is not reused.
            convertView = fragment.createLoadMoreView(position);
        }


        return convertView;
    }

    /**
     * Called once for each bound small-image or three-image row that has data, after its title and
     * source are set. It is public and non-final, so a subclass can override it to bind more
     * per-row content.
     */
    public void bindNewsSummary(NewsSearchInfo.NewsData data) {
    }


    /**
     * Holds the views shared by both image-row layouts. timeContainer holds either the single time
     * label or the tag labels built in getView. timeView is the layout's own time field, which tag
     * mode hides.
     */
    class ViewHolder {
        public TextView titleView;
        public TextView sourceView;
        public TextView timeView;
        /**
         * 时间集合或者只有一个
         */
        public LinearLayout timeContainer;
        public View divider;
    }

    /**
     * 右边一张图片的View
     */
    class SingleImageHolder extends ViewHolder {
        public LinearLayout itemLayout;
        public ImageView image;
    }

    /**
     * 三张图片的View
     */
    class ThreeImageHolder extends ViewHolder {
        public LinearLayout itemLayout;
        public ImageView image1;
        public ImageView image2;
        public ImageView image3;
    }

    /**
     * 顶部图片的View
     */
    class TopNewsHolder {
        public TextView titleView;
        public ImageView image;
    }

}
