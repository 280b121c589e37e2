/*
 * Shows a full-screen, paged introduction of background images with a row of grey dots and a red
 * dot that slides over them. On the last page an enter button appears, which marks the app as
 * opened and starts MainActivity. When AppStateManager reports that this is not the first open,
 * onCreate stores "isentered" and jumps straight to MainActivity. GuidePagerAdapter pages through
 * the ImageViews that initGuidePages builds. GuidePageChangeListener moves the red dot by
 * pageWidth, scaled by how far the pager has scrolled.
 */
package com.oa.eastfirst.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;

import cn.dahe.HeNanTouTiao.R;

import com.oa.eastfirst.application.BaseApplication;
import com.oa.eastfirst.base.BaseActivity;
import com.oa.eastfirst.config.AppUrls;
import com.oa.eastfirst.state.AppStateManager;
import com.oa.eastfirst.util.AppUtils;
import com.oa.eastfirst.util.PrefUtils;

import java.util.ArrayList;

public class GuideActivity extends BaseActivity implements OnClickListener {
	private ViewPager guidePager;
	private ArrayList<ImageView> guideViews;
	LinearLayout pointsLayout;
	View redPoint;
	/**
	 * Read by onPageScrolled as the red dot's travel per page; while it is still 0 the dot stays
	 * at left margin 0 whatever the page.
	 */
	int pageWidth; // 两点滚动的距离

	private RelativeLayout rootLayout;

	private ImageButton enterButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The fullscreen flag is applied to the window before any content is inflated.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guide);
		// This runs after setContentView, and finish() does not end onCreate, so initViews still
		// runs even when the activity is redirecting away.
		redirectIfEntered();
		initViews();
	}

	@Override
	public void onResume(){
	    super.onResume();
	    // The shared static records the foreground activity; the MobclickAgent calls here and in
	    // onPause must stay paired so analytics sessions are counted.
	    BaseApplication.resumedActivity = this;
		com.umeng.analytics.MobclickAgent.onResume(this);
  	 }
  	  
  	@Override
  	public void onPause(){
  		super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(this);
  	}

	/**
	 * The "isentered" flag written here is what onDestroy later checks before releasing the root
	 * background bitmap.
	 */
	private void redirectIfEntered() {
		boolean isFirstOpen = AppStateManager.getInstance(AppUtils.getContext())
				.isFirstOpen();
		if (!isFirstOpen) {
			PrefUtils.putBoolean(getApplicationContext(), "isentered", true);
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
		}
	}

	private void initViews() {
		guidePager = (ViewPager) findViewById(R.id.vp_guide_bg);
		pointsLayout = (LinearLayout) findViewById(R.id.ll_guide_points);
		redPoint = findViewById(R.id.guide_red_point);
		
		rootLayout = (RelativeLayout) findViewById(R.id.rl_rootview);
		
		enterButton = (ImageButton) findViewById(R.id.bt_guide_experice);
		enterButton.setOnClickListener(this);
		
		// Must run before the adapter is set, because getCount reads guideViews.size() and would
		// fail on a null list.
		initGuidePages();
		// 计算两点滚动的距离
		redPoint.getViewTreeObserver().addOnGlobalLayoutListener(
				new GuideLayoutListener(this));
		guidePager.setAdapter(new GuidePagerAdapter());
		guidePager.setOnPageChangeListener(new GuidePageChangeListener());

	}

	/**
	 * Chooses four pages for the DFTT and TTKB product codes and three otherwise, adding one dot
	 * per page; for three pages the dot row is 8+8+8 dp of dots plus two 8 dp gaps, 40 dp in all.
	 */
	private void initGuidePages() {
		int[] ids = null;
		if ("DFTT".equals(AppUrls.productCode) || "TTKB".equals(AppUrls.productCode)) {
			ids = new int[] { R.drawable.guide1, R.drawable.guide2,
					R.drawable.guide3, R.drawable.guide4 };
		} else {
			ids = new int[] { R.drawable.guide2, R.drawable.guide3,
					R.drawable.guide4 };
		}

		guideViews = new ArrayList<ImageView>();
		for (int i = 0; i < ids.length; i++) {
			ImageView imageView = new ImageView(
					getApplicationContext());
			// Set as a background, the image stretches to the view's bounds instead of being
			// scaled as image content.
			imageView.setBackgroundResource(ids[i]);
			guideViews.add(imageView);
			//添加圆点
			View point = new View(getApplicationContext());
			point.setBackgroundResource(R.drawable.guide_nomal_point);
			LayoutParams params = new LayoutParams(AppUtils.dip2px(8), AppUtils.dip2px(8));
			//除了第一个，其它圆点距离左边有间隔
			if (i != 0) {
				params.leftMargin = AppUtils.dip2px(8);
			}
			point.setLayoutParams(params);
			pointsLayout.addView(point);
		}
	}
	
	/**
	 * 回收View背景上的图片资源，释放内存
	 * @param v
	 */
	public void releaseImageViewResouce(View v) {
		// Only a BitmapDrawable background whose bitmap is not yet recycled is recycled; a null
		// view or any other drawable is left alone. A recycled bitmap must not be drawn again,
		// which is why onDestroy clears the background right after.
		if (v != null) {
			Drawable backgroundDrawable = v.getBackground();
			if (backgroundDrawable != null
			        && backgroundDrawable instanceof BitmapDrawable) {
			    Bitmap bmp = ((BitmapDrawable) backgroundDrawable).getBitmap();
			    if (bmp != null && !bmp.isRecycled()) {
			        bmp.recycle();
			    }
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The release happens only when "isentered" was stored as true, as redirectIfEntered does;
		// otherwise the views keep their drawables.
		boolean isentered = PrefUtils.getBoolean(getApplicationContext(),
				"isentered", false);
		if(isentered){
			releaseImageViewResouce(rootLayout);
			rootLayout.setBackgroundDrawable(null);
			enterButton = null;
			rootLayout = null;
		}
		
	}


	// 点击进入
	@Override
	public void onClick(View v) {
		//记录，表明已经不是第一次打开
		PrefUtils.putBoolean(AppUtils.getContext(), "is_app_first_open", false);
		// overridePendingTransition has to follow startActivity to affect this transition, and
		// finish() takes the guide off the back stack.
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		finish();
	}

	/**
	 * Hands out the same ImageView instances from guideViews. instantiateItem attaches one and
	 * destroyItem detaches it, so a view is never in the container twice. The view itself is the
	 * page key, hence the identity test.
	 */
	class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return guideViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iv = guideViews.get(position);
			container.addView(iv);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

	}

	class GuidePageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			//红点滚动的距离  
			int len = (int) (pageWidth * (positionOffset + position)); 
			// The margin grows linearly with scroll progress: with pageWidth 48, position 1 and
			// offset 0.5 the red dot sits at 72 px. The cast requires redPoint's parent to be a
			// RelativeLayout.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) redPoint
					.getLayoutParams();
			params.leftMargin = len;
			redPoint.setLayoutParams(params);
		}

		@Override
		public void onPageSelected(int position) {
			// With four pages only position 3 shows the enter button and hides the dots; swiping
			// back restores them. ViewPager does not call this for the initial page 0, so the
			// starting visibility comes from the layout.
			if (position == guideViews.size() - 1) {
				enterButton.setVisibility(View.VISIBLE);
				pointsLayout.setVisibility(View.GONE);
				redPoint.setVisibility(View.GONE);
			} else {
				enterButton.setVisibility(View.GONE);
				pointsLayout.setVisibility(View.VISIBLE);
				redPoint.setVisibility(View.VISIBLE);
			}
		}

	}
	
}
