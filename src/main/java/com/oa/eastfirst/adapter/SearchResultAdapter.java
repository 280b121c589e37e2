/*
 * Drives the search and subscription result list: an optional header at position 0, an optional
 * split-word strip at position 1, single- or three-image news rows, and a load-more footer one
 * past the last item. Paging runs through appendNews, which sets hasMore and loadFailed. The
 * footer then asks loadMoreListener for more or offers a retry. Outside layoutMode 2 the header
 * offers subscribe and unsubscribe, which edit the caller's channel lists and two preferences.
 * Titles are highlighted with the search's split words, and a tap opens NewsDetailActivity.
 */
package com.oa.eastfirst.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dahe.HeNanTouTiao.R;

import com.nineoldandroids.view.ViewHelper;
import com.oa.eastfirst.config.AppUrls;
import com.oa.eastfirst.account.request.TrackingClient;
import com.oa.eastfirst.activity.NewsDetailActivity;
import com.oa.eastfirst.application.BaseApplication;
import com.oa.eastfirst.database.LocalDataManager;
import com.oa.eastfirst.domain.Image;
import com.oa.eastfirst.domain.NewsSearchInfo;
import com.oa.eastfirst.domain.NewsSearchInfo.NewsData;
import com.oa.eastfirst.domain.TitleInfo;
import com.oa.eastfirst.domain.TopNewsInfo;
import com.oa.eastfirst.ui.widget.CircularImage;
import com.oa.eastfirst.ui.widget.horizontalListView.HListView;
import com.oa.eastfirst.util.ActionLogger;
import com.oa.eastfirst.util.AccountUtil;
import com.oa.eastfirst.util.AppUtils;
import com.oa.eastfirst.util.ImageLoader;
import com.oa.eastfirst.util.PrefUtils;
import com.oa.eastfirst.util.StringUtil;
import com.oa.eastfirst.util.helper.SubscribeManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rows come straight from newsList. The caller's subscribed and candidate lists are held by
 * reference and changed here, so the owning screen sees every subscription change with no
 * callback.
 */
public class SearchResultAdapter extends BaseAdapter {
	Context context;
	NewsSearchInfo searchInfo;
	List<NewsData> newsList;
	StringBuffer buffer=new StringBuffer();
	/**
	 * Set from the first page in the constructor and from each non-empty page in appendNews; the
	 * footer reads it when the last load did not fail.
	 */
	boolean hasMore=false;
	/**
	 * Chooses the statistics type on unsubscribe and subscribe (3, 1 or anything else). In
	 * NewsClickListener, 2 sends the subscribe type.
	 */
	int channelType;
	/**
	 * The user's channel list, edited in place by subscribe(String) and unsubscribe. getView reads
	 * it to set subscribed, and HeaderSubscribeClickListener checks its size against the cap of
	 * 50.
	 */
	ArrayList<TitleInfo>subscribedTitles;
	/**
	 * Channels offered but not yet subscribed. subscribe(String) takes a matching entry out, and
	 * unsubscribe puts search-0 entries back at the front.
	 */
	ArrayList<TitleInfo> candidateTitles;
	/**
	 * Shared by every header bind and its click listener. Once true it stays true, even when a
	 * later bind finds no matching title.
	 */
	boolean subscribed=false;
	/**
	 * The search's split words, used to highlight titles; it stays null when the constructor got
	 * no search info.
	 */
	private List<String> splitWords;
	
	/**
	 * Asked for the next page both when the footer is bound with hasMore and when the retry footer
	 * is tapped.
	 */
	public interface OnLoadMoreListener {
		void loadMore();
	}
	
	/**
	 * Not null-checked where it is called; the retry tap needs it as well as the automatic load.
	 */
	OnLoadMoreListener loadMoreListener;
	/**
	 * Kept in the footer view's tag. container is the progress area and errorText the message
	 * line; exactly one of them is visible at a time.
	 */
	public class LoadMoreHolder {
		public TextView errorText;
		public View container;
	}
	
	/**
	 * newsList must be non-null, so the adapter needs a search info from the constructor before
	 * pages can be appended.
	 */
	public void appendNews(List<NewsData> newsData) {
		// A null or empty page marks the load as failed, and the footer then shows an error and
		// becomes clickable to retry. hasMore is left as it was.
		if (newsData == null || newsData.size() == 0) {//没有加载到数据
			loadFailed = true;
			notifyDataSetChanged();
		} else {
			loadFailed = false;
			// A full page of 20 or more items means another page may follow; a shorter page is
			// taken as the last.
			if (newsData.size() >= 20) {
				hasMore = true;
			} else {
				hasMore = false;
			}
			// Example: 20 items plus a page of 20 give 40 items and a count of 41, with hasMore
			// true.
			newsList.addAll(newsData);
			notifyDataSetChanged();
		}
	}

	/**
	 * Attached to the footer only after a failed load.
	 */
	class LoadMoreClickListener implements OnClickListener {
		public LoadMoreClickListener(LoadMoreHolder holder) {
			this.holder = holder;
		}
		
		LoadMoreHolder holder;
		@Override
		public void onClick(View v) {
			// The footer switches back to its progress view before the page is requested again, so
			// the error text is not left showing while loading.
			holder.container.setVisibility(View.VISIBLE);
			holder.errorText.setVisibility(View.GONE);
			// loadFailed is not cleared here. It stays true until appendNews gets a non-empty
			// page, so a re-bind before then shows the error again.
			loadMoreListener.loadMore();
		}
	}
	
	public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
		this.loadMoreListener=loadMoreListener;
	}
	
	//对应是哪个新闻频道
	public SearchResultAdapter(Context context, NewsSearchInfo newSearchInfo,int channelType,
			int layoutMode,ArrayList<TitleInfo> list,ArrayList<TitleInfo> candidateList) {
		// Only layoutMode 2 is kept; any other value stays at 1. A null search info leaves
		// newsList null, and getCount then reports 0.
		this.channelType=channelType;    
		this.context=context;
		this.subscribedTitles=list;
		this.candidateTitles=candidateList;
		// In layoutMode 2 the header is the round-image layout, and highlightAll returns titles
		// unchanged.
		if(layoutMode==2){
			this.layoutMode=2;
		}
		if (newSearchInfo != null) {
			this.searchInfo = newSearchInfo;
			this.newsList = newSearchInfo.getNewsList();
			// The first page sets hasMore by the same rule as appendNews, 20 or more items. A
			// shorter page leaves it at its default of false.
			if(newsList.size()>=20){
				hasMore = true;
			}
			// highlightAll reads splitWords without a null check, so it must be non-null whenever
			// a news row is bound outside layoutMode 2.
			this.splitWords=newSearchInfo.getSplitWordList();
		} 
	}
	
	
	/**
	 * These values are the view-type ids the ListView recycles by, so each must be distinct and
	 * lie between 0 and getViewTypeCount() - 1.
	 */
	private static final int TYPE_ONE=1;
	private static final int TYPE_THREE=2;
	private static final int TYPE_LOAD_MORE=0;
	private static final int TYPE_HEADER=3;
	private static final int TYPE_SPLITWORD=4;
	/**
	 * 1 by default; the constructor sets 2 only when asked.
	 */
	private int layoutMode=1;
	
	//布局的样式
	/**
	 * 返回布局的样式
	 */
	@Override
	public int getItemViewType(int position) {
		// The footer test must come first: the last position equals newsList.size() and would be
		// out of range for newsList.get. Position 0 with an empty URL is a header row. Position 1
		// is a split-word row only if that item carries split words. Otherwise the image count
		// decides, with fewer than 3 images giving the single-image row.
		if(getCount() - 1 == position) {
			return TYPE_LOAD_MORE;
		} else if(position==0&&TextUtils.isEmpty(newsList.get(position).getUrl())){
			return TYPE_HEADER;
		} else if(position==1){
			List<String> splitWords = newsList.get(position).getSplitWords();
			if(splitWords!=null&&splitWords.size()>0){
				return TYPE_SPLITWORD;
			}
		}
		return newsList.get(position).getImgList().size()<3?TYPE_ONE:TYPE_THREE;
	}
	
	@Override
	public int getViewTypeCount(){
		// View types run from 0 to 4, so the count must exceed 4 for every layoutMode that can be
		// set. The constructor only ever sets 1 or 2, which gives 5.
		return layoutMode==0?3:5;
	}
	
	/**
	 * Set by appendNews on an empty page and cleared on a non-empty one; the footer tests it
	 * before hasMore.
	 */
	private boolean loadFailed = false;
	@Override
	public int getCount() {
		// A non-empty list reports one extra row, the load-more footer at the last position. A
		// null or empty list reports 0, so no footer is shown. Example: 20 news items give a count
		// of 21.
		if(this.newsList==null){
			return 0;
		} else if(this.newsList.size()>0){
			return this.newsList.size()+1;
		} else {
			Log.e("tag", "dataSize====>"+ newsList.size());
			return this.newsList.size();
		}
	}
	@Override
	public Object getItem(int position) {
		// Returns null for the footer position, which lies past the last news item.
		if (position < 0 || position >= newsList.size()) {
			return null;
		} else {
			return newsList.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public void notifyDataSetChanged(){
		super.notifyDataSetChanged();
	}
	
	/**
	 * View lookups cached in the single-image row's tag. Each holder is only read back from views
	 * of its own type, which getItemViewType keeps apart.
	 */
	class SingleImageHolder{
		public LinearLayout itemLayout;
		public LinearLayout timeLayout;
		public View line;
		public TextView topic;
		public TextView source;
		public TextView time;
		public ImageView image ;
	}
	
	class ThreeImageHolder{
		public LinearLayout timeLayout;
		public View line;
		public LinearLayout itemLayout;
		public TextView topic;
		public TextView source;
		public TextView time;
		public ImageView image1;
		public ImageView image2;
		public ImageView image3;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The type decides both the layout and which holder class is read from convertView's tag.
		// The ListView only hands back a view bound with the same type.
		int type = getItemViewType(position);
		if (type == TYPE_LOAD_MORE) {
			if (convertView == null) {
				// A footer view is only recycled into the footer type, so its tag is always a
				// LoadMoreHolder.
				convertView = AppUtils.inflate(R.layout.load_more);
				LoadMoreHolder holder = new LoadMoreHolder();
				holder.container = convertView.findViewById(R.id.ll_load_more);
				holder.errorText = (TextView) convertView.findViewById(R.id.load_more_error_tv);
				convertView.setTag(holder);
			}
			
			LoadMoreHolder holder = (LoadMoreHolder) convertView.getTag();
			if(BaseApplication.isNightMode){
				convertView.setBackgroundResource(R.color.bg_news_night);
				holder.errorText.setTextColor(AppUtils.getColor(R.color.font_list_item_title_night));
			} else {
				convertView.setBackgroundResource(R.color.bg_news_day);
				holder.errorText.setTextColor(AppUtils.getColor(R.color.font_list_item_title_day));
			}
			// After a failed load the footer stays clickable so a tap retries. Otherwise it is
			// disabled so taps do nothing.
			if (loadFailed) {
				holder.container.setVisibility(View.GONE);
				holder.errorText.setVisibility(View.VISIBLE);
				holder.errorText.setText("数据加载失败");
				convertView.setClickable(true);
				convertView.setEnabled(true);
				// A new retry listener on each bind, tied to this footer's holder.
				convertView.setOnClickListener(new LoadMoreClickListener(holder));
			} else {
				// With more pages expected, binding the footer itself requests the next page, so
				// reaching the end loads more with no tap. This fires on every bind of the footer,
				// so loadMoreListener must be set before the list is shown.
				if (hasMore) {
					holder.container.setVisibility(View.VISIBLE);
					holder.errorText.setVisibility(View.GONE);
					loadMoreListener.loadMore();
				} else {
					holder.container.setVisibility(View.GONE);
					holder.errorText.setVisibility(View.VISIBLE);
					holder.errorText.setText("没有更多数据");
				}
				convertView.setClickable(false);
				convertView.setEnabled(false);
			}
			return convertView;
		}
		
		// getItem returns null only for the footer position, which has already returned above.
		NewsData item = (NewsData) getItem(position);
			
			// A header is recognised only at position 0 with an empty url, so the first item also
			// supplies the header's title and images.
			if(type == TYPE_HEADER){
				// Header rows are inflated anew on every bind, ignoring convertView, so they keep
				// no holder. In layoutMode 2 the item's first image, if any, fills the round head
				// view.
				if (layoutMode == 2) {
					convertView=AppUtils.inflate(R.layout.item_subscribe_bottom_head);
					CircularImage img_head=(CircularImage)convertView.findViewById(R.id.img_head);
					TextView txt_title=(TextView)convertView.findViewById(R.id.txt_title);
					txt_title.setText(item.getTitle());
					
					if(BaseApplication.isNightMode){
						// Night mode dims the round image to 70 percent opacity.
						ViewHelper.setAlpha(img_head, 0.7f);
					} else {
						ViewHelper.setAlpha(img_head, 1.0f);
					}
					List<Image> imgList = item.getImgList();
					String imgUrl = imgList.size() != 0 ? imgList.get(0).getSrc() : null;
					// With no images the url is null. The placeholder is the night background in
					// both themes.
					ImageLoader.loadImage(context, imgUrl, img_head, R.drawable.detail_backgroud_night);
				} else {
					convertView=AppUtils.inflate(R.layout.item_subscribe_head);
					View view_push =convertView.findViewById(R.id.rl_subscribe_head);
					TextView txt_title=(TextView)convertView.findViewById(R.id.txt_title);
					TextView btn_subscribe=(TextView)convertView.findViewById(R.id.btn_subscribe);
					txt_title.setText(item.getTitle());
					// Read once per bind and handed to the click listener, which builds the new
					// channel string from this value.
					String subscribe_channel= PrefUtils.getString(AppUtils.getContext(), "subscribe_channel", null);
					String title=item.getTitle();// 订阅单个标题时的title
					if(BaseApplication.isNightMode){
						ViewHelper.setAlpha(view_push, 0.7f);
					} else {
						ViewHelper.setAlpha(view_push, 1.0f);
					}
					// The header's subscribe button depends on the second row. That item must
					// exist and carry a numeric timestamp, or Long.parseLong throws.
					NewsData second_data=(NewsData) getItem(1);
					String date=AppUtils.formatTime(Long.parseLong(second_data.getTs()) );
					
					// getCount() - 1 leaves out the footer, so fewer than 20 news rows hide the
					// button.
					if(getCount()-1<20 ||"三天前".equals(date)){
						btn_subscribe.setVisibility(View.GONE);
					}
					// A second test on the same timestamp. 259200000 is 3 × 24 × 60 × 60 × 1000
					// ms, so an item more than 72 hours old hides the button.
					long time_second = Long.parseLong(second_data.getTs());
					long time_now = System.currentTimeMillis();
					//当前时间减去文章时间，大于3天 隐藏
					if((time_now - time_second) > 259200000L){
							btn_subscribe.setVisibility(View.GONE);
					}
					String columns = PrefUtils.getString(context, AppUrls.columnsUrl, "");
					if(!TextUtils.isEmpty(columns)&&columns.contains(title)){
						
					}
					// A matching subscribed title sets subscribed and switches the button to its
					// cancel label. Only unsubscribe(String, String, TextView) sets the flag back to
					// false.
					if(subscribedTitles!=null&&subscribedTitles.size()>0){
						for(int i=0;i<subscribedTitles.size();i++){
							TitleInfo info=subscribedTitles.get(i);
							// Exact match on the name: a difference in case or spacing does not
							// count as subscribed. getName must be non-null for every entry.
							if(info.getName().equals(title)){
								subscribed=true;
								btn_subscribe.setText("取消");
								break;
							}
						}
					}
					
					// This adapter is passed so the listener can read and set subscribed and call
					// subscribe and unsubscribe.
					btn_subscribe.setOnClickListener(new HeaderSubscribeClickListener(this,subscribe_channel,title,btn_subscribe,item));
				}
				
			}
			// Split-word rows are likewise inflated fresh on every bind.
			if(type==TYPE_SPLITWORD){
				// The strip gets a new SplitWordAdapter over this item's own words, not the
				// search's splitWords used for highlighting.
				convertView = AppUtils.inflate(R.layout.item_subscribt_splitwords);
				HListView hlistView = (HListView) convertView.findViewById(R.id.hListView);
				hlistView.setAdapter(new SplitWordAdapter(item.getSplitWords()));
				if(BaseApplication.isNightMode){
					hlistView.setBackgroundResource(R.color.sub_catagory_night);
				} else {
					hlistView.setBackgroundResource(R.color.sub_hlist_day);
				}
			} else if(type == TYPE_ONE){
				// A recycled view arriving here was last bound as TYPE_ONE, so its tag is a
				// SingleImageHolder.
				SingleImageHolder holder = null;
				if(convertView == null) {
					convertView = AppUtils.inflate(R.layout.layout_topnews_item);
					holder = new SingleImageHolder();
					holder.itemLayout=(LinearLayout) convertView.findViewById(R.id.ll_item1);
					holder.timeLayout=(LinearLayout) convertView.findViewById(R.id.ll_time);
					holder.topic=(TextView) convertView.findViewById(R.id.tv_topic);
					holder.source=(TextView) convertView.findViewById(R.id.tv_source);
					holder.time=(TextView) convertView.findViewById(R.id.tv_time);
					holder.image=(ImageView) convertView.findViewById(R.id.iv);
					holder.line=convertView.findViewById( R.id.line);
					convertView.setTag(holder);
				} else {
					holder = (SingleImageHolder) convertView.getTag();
				}
				
				if(BaseApplication.isNightMode){
					holder.itemLayout.setBackgroundResource(R.drawable.night_listview_item_backgroud);
					holder.source.setTextColor((context.getResources().getColor(R.color.night_source)));
					holder.time.setTextColor((context.getResources().getColor(R.color.night_source)));
					holder.line.setBackgroundResource(R.drawable.night_line_backgroud);
					holder.topic.setTextColor(context.getResources().getColor(R.color.night_tv_topic));
				} else {
					holder.itemLayout.setBackgroundResource(R.drawable.listview_item_backgroud_day);
					holder.source.setTextColor((context.getResources().getColor(R.color.day_source)));
					holder.time.setTextColor((context.getResources().getColor(R.color.day_source)));
					holder.line.setBackgroundResource(R.drawable.line_backgroud);
					// Day mode sets plain black on the topic, not a colour resource.
					holder.topic.setTextColor(Color.BLACK);
				}
				// Title size comes from the stored text_size preference, defaulting to 17 here and
				// 16 in the three-image row.
				holder.topic.setTextSize(PrefUtils.getInt(AppUtils.getContext(), "text_size", 17));
				// The title is parsed as HTML, so markup already in the title is interpreted along
				// with the font tags added by highlightAll.
				holder.topic.setText(Html.fromHtml(highlightAll(item.getTitle(),splitWords)));
				holder.source.setText(item.getSource());
				TextView tv=null;
				// The date TextView is created once per row view and reused on later binds, so the
				// time layout never gains a second child.
				if(holder.timeLayout.getChildCount()>0){
					tv=(TextView) holder.timeLayout.getChildAt(0);
				}else{
					tv=new TextView(AppUtils.getContext());
					holder.timeLayout.addView(tv);
				}
				// setTextSize(float) takes sp, so the date shows at 13 sp.
				tv.setTextSize(13);
				tv.setText(item.getDate());
				tv.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
				if (BaseApplication.isNightMode) {
					tv.setTextColor(context.getResources().getColor(R.color.night_source));
				} else {
					tv.setTextColor(context.getResources().getColor(R.color.day_source));
				}
				List<Image> imgList = item.getImgList();
				// A single-image row reads the first image; an item with no images shows the
				// placeholder.
				String imgUrl = imgList.size() != 0 ? imgList.get(0).getSrc() : "";
				// The tag under R.id.iv holds the URL last requested for this ImageView, so a
				// recycled row showing the same URL skips the reload.
				if(!imgUrl.equals(holder.image.getTag(R.id.iv))){
					// setTag with a key needs an id resource, and R.id.iv serves as that key.
					holder.image.setTag(R.id.iv, imgUrl);
					
					if(BaseApplication.isNightMode){
						// Alpha is set only when the url changes, so a theme switch alone leaves
						// an unchanged image at its old alpha.
						ViewHelper.setAlpha(holder.image, 0.7f);

						ImageLoader.loadImage(context, imgUrl, holder.image,
								R.drawable.detail_backgroud_night);
					} else {
						ViewHelper.setAlpha(holder.image, 1.0f);

						ImageLoader.loadImage(context, imgUrl, holder.image,
								R.drawable.detail_backgroud);
					}
				}
				convertView.setVisibility(View.VISIBLE);
				// A new listener per bind holds only the position; the item is read again when the
				// row is tapped.
				convertView.setOnClickListener(new NewsClickListener(position));
			}else if(type==TYPE_THREE){
				ThreeImageHolder holder = null;
				if(convertView == null) {
					convertView = AppUtils.inflate(R.layout.layout_topnews3_item);
					holder = new ThreeImageHolder();
					holder.itemLayout=(LinearLayout) convertView.findViewById(R.id.ll_item);
					holder.topic=(TextView) convertView.findViewById(R.id.tv_topic);
					holder.source=(TextView) convertView.findViewById(R.id.tv_source);
					holder.time=(TextView) convertView.findViewById(R.id.tv_time);
					holder.timeLayout=(LinearLayout) convertView.findViewById(R.id.ll_time);
					holder.image1=(ImageView) convertView.findViewById(R.id.iv1);
					holder.image2=(ImageView)convertView.findViewById(R.id.iv2);
					holder.image3=(ImageView)convertView.findViewById(R.id.iv3);
					// Image sizes are set only when the row is inflated. context must be an
					// Activity for this cast to hold.
					float density = context.getResources().getDisplayMetrics().density;  
					// Display.getWidth and getHeight give pixels, the same unit as the layout
					// params set below.
					int deviceWidth=((Activity)context).getWindowManager().getDefaultDisplay().getWidth();
					int deviceHeigh=((Activity)context).getWindowManager().getDefaultDisplay().getHeight();
					//动态调整ImageView的宽高
					LayoutParams lp = holder.image1.getLayoutParams();
					// Each image gets a third of the screen width less 42dp, at a 4:3 shape.
					// Example: 1080 px wide at density 3 gives 1080 − 126 = 954, so 318 × 238.
					lp.width = (deviceWidth-(int)(42*density))/3;
					lp.height =(deviceWidth-(int)(42*density))/4;
					holder.image1.setLayoutParams(lp);
					
					LayoutParams lp2 = holder.image2.getLayoutParams();
					lp2.width = (deviceWidth-(int)(42*density))/3;
					lp2.height =(deviceWidth-(int)(42*density))/4;
					holder.image2.setLayoutParams(lp);
					
					LayoutParams lp3 = holder.image3.getLayoutParams();
					lp3.width = (deviceWidth-(int)(42*density))/3;
					lp3.height =(deviceWidth-(int)(42*density))/4;
					holder.image3.setLayoutParams(lp3);
					holder.line=convertView.findViewById( R.id.line);
					convertView.setTag(holder);
				} else {
					holder = (ThreeImageHolder) convertView.getTag();
				}
				if(BaseApplication.isNightMode){
					holder.itemLayout.setBackgroundResource(R.drawable.night_listview_item_backgroud);
					holder.source.setTextColor((context.getResources().getColor(R.color.night_source)));
					holder.time.setTextColor((context.getResources().getColor(R.color.night_source)));
					holder.line.setBackgroundResource(R.drawable.night_line_backgroud);
				} else {
					holder.itemLayout.setBackgroundResource(R.drawable.listview_item_backgroud_day);
					holder.source.setTextColor((context.getResources().getColor(R.color.day_source)));
					holder.time.setTextColor((context.getResources().getColor(R.color.day_source)));
					holder.line.setBackgroundResource(R.drawable.line_backgroud);
				}
				if (BaseApplication.isNightMode) {
					holder.topic.setTextColor(context.getResources().getColor(R.color.night_tv_topic));
				} else {
					holder.topic.setTextColor(Color.BLACK);
				}
				
				// Reset to visible on every bind, so a recycled three-image row always shows all
				// three slots.
				holder.image1.setVisibility(View.VISIBLE);
				holder.image2.setVisibility(View.VISIBLE);
				holder.image3.setVisibility(View.VISIBLE);
				if (item != null) {
					holder.topic.setTextSize(PrefUtils.getInt(AppUtils.getContext(), "text_size", 16));
					holder.topic.setText(Html.fromHtml(highlightAll(item.getTitle(), splitWords)));
					holder.source.setText(item.getSource());
					TextView tv=null;
					if(holder.timeLayout.getChildCount()>0){
						tv=(TextView) holder.timeLayout.getChildAt(0);
					}else{
						tv=new TextView(AppUtils.getContext());
						holder.timeLayout.addView(tv);
					}
					tv.setTextSize(13);
					tv.setText(item.getDate());
					tv.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
					if (BaseApplication.isNightMode) {
						tv.setTextColor(context.getResources().getColor(R.color.night_source));
					} else {
						tv.setTextColor(context.getResources().getColor(R.color.day_source));
					}
					List<Image> imgs = item.getImgList();
					
					// This is always true here, since getItemViewType picks TYPE_THREE only for
					// three or more images. Only the first three are shown.
					if(imgs.size() >= 3){
						String imgUrl1 = imgs.get(0).getSrc();
						// Same per-view url tag as the single-image row, each ImageView keyed by
						// its own id.
						if(!imgUrl1.equals(holder.image1.getTag(R.id.iv1))){
							holder.image1.setTag(R.id.iv1, imgUrl1);
							if(BaseApplication.isNightMode){
								ViewHelper.setAlpha(holder.image1, 0.7f);
								ImageLoader.loadImage(context, imgUrl1, holder.image1,R.drawable.detail_backgroud_night);
							} else {
								ViewHelper.setAlpha(holder.image1, 1.0f);
								ImageLoader.loadImage(context, imgUrl1, holder.image1,R.drawable.detail_backgroud);
							}
						}
						
						String imgUrl2 = imgs.get(1).getSrc();
						if(!imgUrl2.equals(holder.image2.getTag(R.id.iv2))){
							holder.image2.setTag(R.id.iv2, imgUrl2);
							if(BaseApplication.isNightMode){
								ViewHelper.setAlpha(holder.image2, 0.7f);
								ImageLoader.loadImage(context, imgUrl2, holder.image2,R.drawable.detail_backgroud_night);
							} else {
								ViewHelper.setAlpha(holder.image2, 1.0f);
								ImageLoader.loadImage(context, imgUrl2, holder.image2,R.drawable.detail_backgroud);
							}
						}
						
						String imgUrl3 = imgs.get(2).getSrc();
						if(!imgUrl3.equals(holder.image3.getTag(R.id.iv3))){
							holder.image3.setTag(R.id.iv3, imgUrl3);
							if(BaseApplication.isNightMode){
								ViewHelper.setAlpha(holder.image3, 0.7f);
								ImageLoader.loadImage(context, imgUrl3, holder.image3,R.drawable.detail_backgroud_night);
							} else {
								ViewHelper.setAlpha(holder.image3, 1.0f);
								ImageLoader.loadImage(context, imgUrl3, holder.image3,R.drawable.detail_backgroud);
							}
						}
					}
					convertView.setVisibility(View.VISIBLE);
					convertView.setOnClickListener(new NewsClickListener(position));
				}
			}
		
		
		// Header and split-word rows return their newly inflated view; news rows return the
		// recycled or new view with its holder.
		return convertView;
	}
	
	/**
	 * Undoes a subscription to title. It strips "|title|" from the stored channel string, lowers
	 * the stored count (default 1), resets subscribed and marks the title unsubscribed.
	 */
	protected void unsubscribe(String subscribe_channel, String title,TextView tv) {
		// Reset before anything else, even when title is not in the subscribed list.
		subscribed=false;
		// Example: a stored count of 3 becomes 2 when "|title|" is present, and stays 3 when it is
		// not.
		int current_count=PrefUtils.getInt(AppUtils.getContext(), "subscribe_channel_count", 1);
		if(!TextUtils.isEmpty(subscribe_channel) && subscribe_channel.contains("|"+title+"|")){
			//已经订阅
			subscribe_channel = subscribe_channel.replace("|"+title+"|", "");
			current_count--;
			
		} 
		// -1 means the title is not in the user's list; then neither list changes and no toast is
		// shown.
		int indexOfTitle = AppUtils.indexOfTitle(subscribedTitles,title);
		
		if(indexOfTitle!=-1){
			TitleInfo titleInfo = subscribedTitles.get(indexOfTitle);
			// subscribe(String) sets search 0 on entries it takes from the candidate list. Only
			// such entries go back to the front of the candidates.
			if(titleInfo.getSearch()==0){
				// Inserted at index 0, so it comes first among the candidates.
				this.candidateTitles.add(0,titleInfo);
			}
			AppUtils.showToast("取消订阅");
			subscribedTitles.remove(indexOfTitle);
		}
		
		tv.setText("订阅");
		// The count and the channel string are written back even when nothing was stripped.
		PrefUtils.putInt(AppUtils.getContext(), "subscribe_channel_count", current_count);
		PrefUtils.putString(AppUtils.getContext(), "subscribe_channel", subscribe_channel);
        // Keyed by the title's pinyin, the same key HeaderSubscribeClickListener passes to
        // markSubscribed.
        SubscribeManager.getInstance().markUnsubscribed(context,StringUtil.toPinyin(title));
		String statUrl=null;
		// The report type follows channelType: 3 sends TYPE_FOUR, 1 sends TYPE_ONE, anything else
		// TYPE_TWO, all to the same statistics URL.
		if(channelType==3){
			statUrl=AppUrls.orderStatUrl;
			TrackingClient.reportTitleStatistics(statUrl, TrackingClient.TYPE_FOUR, title, 0,"");
		}else if(channelType==1){
			statUrl=AppUrls.orderStatUrl;
			TrackingClient.reportTitleStatistics(statUrl, TrackingClient.TYPE_ONE, title, 0,"");
		}else{
			statUrl=AppUrls.orderStatUrl;
			TrackingClient.reportTitleStatistics(statUrl, TrackingClient.TYPE_TWO, title, 0,"");
		}
	}

	/**
	 * Builds the entry keyed by the lower-case pinyin of title. An equal entry already among the
	 * candidates is taken out of that list and reused with search 0. Otherwise the new entry gets
	 * search 1.
	 */
	void subscribe(String title) {

			// contains and indexOf below compare candidates to this newly built entry with
			// TitleInfo.equals.
			TitleInfo titleInfo = new TitleInfo(StringUtil.toPinyin(title).toLowerCase(),title,"",1);

			titleInfo.setDiy(1);
			titleInfo.setIsclicked(0);
			if(candidateTitles!=null&&candidateTitles.size()>0){
				// On a match the stored candidate object replaces the new one, so the user's list
				// gets that same instance. It keeps its own fields apart from selected, search and
				// diy; isclicked 0 is set only on the new entry.
				if(candidateTitles.contains(titleInfo)){
					int pos=candidateTitles.indexOf(titleInfo);
					titleInfo=candidateTitles.remove(pos);
					Log.e("tag", "constant=====>");
					titleInfo.setSelected(1);
					titleInfo.setSearch(0);
					titleInfo.setDiy(1);
				}else{
					titleInfo.setSearch(1);
				}
			}else{
				titleInfo.setSearch(1);
			}
			// Set to true on every subscribe, under the key made of the title followed by
			// "is_first_open".
			PrefUtils.putBoolean(AppUtils.getContext(), title + "is_first_open", true);
			// The entry is inserted at index 2, so subscribedTitles must already hold at least two
			// entries or add throws IndexOutOfBoundsException.
			subscribedTitles.add(2, titleInfo);
			for(int i=0;i<subscribedTitles.size();i++){
				Log.e("tag", "aftersub=========>"+subscribedTitles.get(i).getName());
			}
	}

	/**
	 * Adapter for the horizontal word strip of one split-word row. Every getView inflates a new
	 * chip and hands taps to SplitWordClickListener with this adapter and the word.
	 */
	@SuppressLint("ResourceAsColor")
	class SplitWordAdapter extends BaseAdapter{
		final SearchResultAdapter outer = SearchResultAdapter.this;

		public SplitWordAdapter(List<String> data) {
			// This assigns the inner adapter's own splitWords field, which hides the outer
			// adapter's search words.
			splitWords=data;
		}
		
		/**
		 * Declared after the constructor but assigned by it; Java allows a field to be used
		 * anywhere in the class body.
		 */
		private List<String> splitWords;
		@Override
		public int getCount() {
			// data is non-null and non-empty here, because getItemViewType picks the split-word
			// type only for such a list.
			return splitWords.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem gives null and getItemId 0 for every position; the word reaches the click
			// handler through the listener built in getView.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new view is inflated on every call, ignoring convertView.
			convertView = AppUtils.inflate(R.layout.item_horizontal_splitword);
			TextView txtWord = (TextView) convertView.findViewById(R.id.txt_word);
			final String text = splitWords.get(position);
			txtWord.setText(text);
			if(BaseApplication.isNightMode){
				txtWord.setBackgroundResource(R.drawable.text_sharp_gray);
				// context is the outer adapter's field.
				txtWord.setTextColor(context.getResources().getColor(R.color.night_tv_topic));
			} else {
				txtWord.setBackgroundResource(R.drawable.text_sharp_white);
				txtWord.setTextColor(context.getResources().getColor(R.color.news_source_day));
			}
			convertView.setOnClickListener(new SplitWordClickListener(this,text));
			return convertView;
		}
	}
	
	/**
	 * Returns HTML meant for Html.fromHtml.
	 */
	public String highlightAll(String source, List<String> splitWords) {
		Log.e("tag", "source==>"+source);
		String reStr=source;
		// layoutMode 2 shows titles without highlighting. Each word runs on the output of the
		// previous one, so later words are also matched against font tags already inserted.
		if(layoutMode!=2){
			for(int i=0;i<splitWords.size();i++){
				reStr=highlight(reStr,splitWords.get(i));
			}
		}
		return reStr;
	}
	
	/**
	 * Example in day mode: source "Abc abc" with keyword "abc" gives "<font color=red>Abc</font>
	 * <font color=red>abc</font>". An empty keyword matches at every position, so an empty font
	 * tag goes between each pair of characters.
	 */
	public String highlight(String source, String keyword) {  
        // the keyword is matched literally, case-insensitive
        String regex = "(?i)"+Pattern.quote(keyword);  
        StringBuffer sb = new StringBuffer();  
        Matcher m = Pattern.compile(regex).matcher(source);  
        // quoteReplacement keeps "$" or "\" in the matched text from being read as group
        // references. m.group() keeps the title's own casing.
        while (m.find()) {  
        	if(BaseApplication.isNightMode){
        		m.appendReplacement(sb, Matcher.quoteReplacement("<font color=#55A9EA>"+ m.group() + "</font>"));  
        	} else {
        		m.appendReplacement(sb, Matcher.quoteReplacement("<font color=red>"+ m.group() + "</font>"));  
        	}
        }  
        m.appendTail(sb);  
        String result=sb.toString();
        Log.i("Utils", result);
        return result;  
    }  
	
	/**
	 * Opens the detail screen for a search row. Unlike NewsRankAdapter.openNewsDetail, it leaves
	 * the read-news cache alone and calls plain startActivity on context.
	 */
	class NewsClickListener implements OnClickListener{

		int position;
		public NewsClickListener(int position) {
			this.position=position;
		}
		@Override
		public void onClick(View v) {
			Intent intent= new Intent(AppUtils.getContext(),NewsDetailActivity.class);
			// The item is looked up again at click time, so the click opens whatever sits at this
			// position when tapped, not when bound.
			NewsData item = (NewsData) getItem(position);
			List<Image> imgList = item.getImgList();

			// Copies each Image into a new one with the same width, height and src for the
			// TopNewsInfo below.
			List<Image> childimageset=new ArrayList<Image>();
			for(int i=0;i<imgList.size();i++){
				Image image = imgList.get(i);
				childimageset.add(new Image(image.getImgwidth(), image.getImgheight(), image.getSrc()));
			}

			// Used only for the local save; the intent carries the bundle, not this object.
			TopNewsInfo newsInfo = new TopNewsInfo(item.getDate(), 0, null,
					childimageset, item.getImgList().size(), "", item.getSource(),
					"", item.getTitle(), "search", item.getUrl(), 0,0,0,0,"-1");
			Bundle bundle=new Bundle();
			bundle.putString("ver", AccountUtil.getAppVersion(context));
			// idx here is the zero-based position, where the rank list sends a one-based rank.
			bundle.putString("idx","" + (position ));
			bundle.putString("imei", BaseApplication.imei);
			bundle.putString("url", item.getUrl());
			bundle.putString("topic", item.getTitle());
			bundle.putString("date", item.getDate());
			bundle.putString("recommendtype", "-1");
			// channelType 2 reaches the detail screen as subscribe, every other channel as search.
			if (channelType == 2) {
				bundle.putString("type", "subscribe");
			} else {
				bundle.putString("type", "search");
			}
			// Like the row itself, this reads the first image, if the item has one.
			bundle.putString("imageurl", imgList.size() != 0 ? imgList.get(0).getSrc() : null);
			intent.putExtra("topnewsinfo", bundle);
			ActionLogger.record();
			// The news is saved locally before the detail activity starts.
			LocalDataManager.getInstance(context).saveNews(newsInfo);
			// Plain startActivity, so no result comes back, unlike the startActivityForResult in
			// openNewsDetail.
			context.startActivity(intent);
		}
		
	}
}
