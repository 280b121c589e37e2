/*
 * Builds and animates a pull-down sign-in panel: the constructor wires the pull gesture on the
 * sign icon, and showSign lazily inflates the panel, fills the day row from the account's SignInfo
 * and slides it in or out over a transparent overlay. The listeners and threads in this package
 * call back into it through package-private fields such as lineView, transparentView, signing and
 * shopLoaded. Day cells are rebuilt on each showSign, while refreshDayBackgrounds and
 * applyNightColors only recolor existing cells. The panel's inner views exist only after the first
 * showSign; applyTheme and applyNightColors skip their work until then.
 */
package com.oa.eastfirst.sign;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dahe.HeNanTouTiao.R;

import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.oa.eastfirst.account.request.AccountManager;
import com.oa.eastfirst.activity.MineBonusActivity;
import com.oa.eastfirst.application.BaseApplication;
import com.oa.eastfirst.domain.AccountInfo;
import com.oa.eastfirst.domain.SignInfo;
import com.oa.eastfirst.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SignPanel {

	private View rootView;
	private LinearLayout signLayout;
	private ImageView signIcon;
	/**
	 * Message code SignInThread sends to handler after a successful sign-in.
	 */
	protected int signedWhat = 1111;
	private LinearLayout dayItemsLayout;
	Context context;
	private RelativeLayout signRoot;
	View lineView;
	/**
	 * Resting height of lineView in pixels; the pull gesture stretches from it and animates back
	 * to it.
	 */
	int lineHeight;
	/**
	 * Full-screen overlay looked up in parentView; visible while the panel is up, it hides the
	 * panel on touch-up.
	 */
	View transparentView;
	private ViewGroup parentView;
	private TextView tomorrowText;
	private Button integralButton;
	private Button luckButton;
	private RelativeLayout tabLayout;
	LinearLayout signContainer;
	/**
	 * Panel height in pixels; a hidden panel sits at translationY of minus this value.
	 */
	private int signLayoutHeight;
	private TextView todayText;
	RelativeLayout giftLayout;
	private ImageView giftIcon;
	private boolean shown;
	private TextView tipsText;
	/**
	 * Written by SignInThread, true after a successful sign-in and false on failure; slideOut also
	 * clears it.
	 */
	protected boolean signing = false;
	private LinearLayout dayTextContainer;
	private ImageView giftReadyIcon;
	/**
	 * Blocks repeat shop clicks; ShopClickListener sets it and ShopLoadThread overwrites it with
	 * openMall's result.
	 */
	boolean shopLoaded;

	/**
	 * Created with the panel; receives the signedWhat message from SignInThread.
	 */
	Handler handler = new MessageHandler(this);
	/**
	 * Set by showSign when called from a MineBonusActivity; decides what the integral button does
	 * and is told when the panel hides.
	 */
	MineBonusActivity bonusActivity;

	public SignPanel(Context context, View parent, View root) {
		this.context = context;
		rootView = root;
		parentView = (ViewGroup) parent;
		// With a null root no views are looked up and no pull gesture is attached.
		if (root != null) {
			initViews();
		}
	}

	private void initViews() {
		signRoot = (RelativeLayout) rootView.findViewById(R.id.rl_sign);
		lineView = rootView.findViewById(R.id.line);
		signIcon = (ImageView) rootView.findViewById(R.id.iv_sign);
		// Runs before the panel is inflated, so only lineView and signIcon are colored here; the
		// panel and day cells are skipped by their own null checks.
		applyThemeColors();
		lineHeight = context.getResources()
				.getDimensionPixelSize(R.dimen.sign_line_height);
		signIcon.setOnTouchListener(new PullDownTouchListener(this));
	}

	public void setRootVisible(boolean visible) {
		if (signRoot != null) {
			if (visible) {
				signRoot.setVisibility(View.VISIBLE);
			} else {
				signRoot.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * When BaseApplication.isNightMode is set, the night drawables and darker colors are
	 * used; otherwise the red day palette is used.
	 */
	public void applyThemeColors() {
		if (BaseApplication.isNightMode) {
			lineView.setBackgroundColor(0xFF000000);
			ViewHelper.setAlpha(signIcon, 0.8f);
		} else {
			lineView.setBackgroundColor(0xFFF44B50);
			ViewHelper.setAlpha(signIcon, 1f);
		}
		applyTheme();
		applyNightColors();
	}

	public void applyTheme() {
		// tabLayout is null until the first showSign inflates the panel, so earlier calls change
		// nothing.
		if (tabLayout != null) {
			if (BaseApplication.isNightMode) {
				tabLayout.setBackgroundResource(R.drawable.bg_sign_sharp_night);
				integralButton
						.setBackgroundResource(R.drawable.bg_btn_sign_sharp_night);
				luckButton
						.setBackgroundResource(R.drawable.bg_btn_sign_sharp_night);
				tomorrowText.setTextColor(0xFF666666);
				integralButton.setTextColor(0xFF555555);
				luckButton.setTextColor(0xFF555555);
				tipsText.setTextColor(0xFF3D3D3D);
				signLayout.setBackgroundColor(0xFF000000);
				giftIcon.setImageResource(R.drawable.bg_gift_night);
			} else {
				tabLayout.setBackgroundResource(R.drawable.bg_sign_sharp);
				integralButton.setBackgroundResource(R.drawable.bg_btn_sign_sharp);
				luckButton.setBackgroundResource(R.drawable.bg_btn_sign_sharp);
				tomorrowText.setTextColor(0xFFBBBBBB);
				tipsText.setTextColor(0xFFAD3131);
				integralButton.setTextColor(0xFFEB4037);
				luckButton.setTextColor(0xFFEB4037);
				signLayout.setBackgroundColor(0xFFF44B50);
				giftIcon.setImageResource(R.drawable.bg_gift);
			}
		}
	}

	public boolean isShown() {
		return shown;
	}

	public void setShown(boolean shown) {
		this.shown = shown;
	}

	/**
	 * Records a MineBonusActivity caller, stores the shown flag, creates the panel on first use,
	 * rebuilds the day row, attaches the panel hidden above parentView if not yet attached, then
	 * slides it in or out.
	 */
	public void showSign(boolean show, Activity activity) {
		
		if(activity != null && activity instanceof MineBonusActivity){
			bonusActivity = (MineBonusActivity) activity;
		}

		setShown(show);
		AccountInfo accountInfo = AccountManager.getInstance(context)
				.getAccountInfo();
		SignInfo signInfo = null;
		if (accountInfo != null) {
			signInfo = accountInfo.getSignInfo();
		}
		// The update check casts context to Activity, so this path needs an Activity context.
		if (show && signInfo != null && signInfo.getOpen_update() == 1) {
			AppUtils.checkUpdate((Activity) context);
		}
		// First call only: inflate layout_sign, look up its views and attach listeners; later
		// calls reuse them.
		if (signLayout == null) {
			signLayoutHeight = context.getResources().
					getDimensionPixelSize(R.dimen.sign_layout_height);
			signLayout = (LinearLayout) View.inflate(context,
					R.layout.layout_sign, null);
			tabLayout = (RelativeLayout) signLayout.findViewById(R.id.rl_tab);
			giftReadyIcon = (ImageView) signLayout
					.findViewById(R.id.iv_gift_icon);
			signContainer = (LinearLayout) signLayout
					.findViewById(R.id.ll_sign);
			giftLayout = (RelativeLayout) signLayout
					.findViewById(R.id.rl_gift);
			giftIcon = (ImageView) signLayout.findViewById(R.id.iv_gift);
			integralButton = (Button) signLayout
					.findViewById(R.id.bt_integral);
			luckButton = (Button) signLayout
					.findViewById(R.id.bt_integral_luck);
			todayText = (TextView) signLayout.findViewById(R.id.tv_sign_today);
			tomorrowText = (TextView) signLayout.findViewById(R.id.tv_sign_tomorrow);
			tipsText = (TextView) signLayout.findViewById(R.id.tv_tips);
			transparentView = parentView.findViewById(R.id.transparent_view);
			transparentView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT));
			// The panel consumes its own touches so they do not pass to views behind it.
			signLayout.setOnTouchListener(new ConsumeTouchListener(this));
			transparentView.setFocusable(false);
			transparentView.setOnTouchListener(new HideOnTouchListener(this));
			integralButton.setOnClickListener(new SignButtonClickListener(this));
			luckButton.setOnClickListener(new ShopClickListener(this));
		}
		populateSignDays();
		// Attached once, at full screen width and signLayoutHeight tall.
		if (signLayout.getParent() == null) {
			parentView.addView(signLayout, new ViewGroup.LayoutParams(BaseApplication.screenWidth,
					signLayoutHeight));
			// start above the visible area
			ViewHelper.setTranslationY(signLayout, -signLayoutHeight);
		}
		// The overlay becomes visible on both paths; when hiding, slideOut fades it and
		// HideAnimationListener then sets it GONE.
		transparentView.setVisibility(View.VISIBLE);
		if (show) {
			slideIn();
		} else {
			slideOut();
		}
		applyTheme();
	}

	/**
	 * Clears signing, tells the bonus activity the panel is hidden, moves the panel up by its
	 * height and fades the overlay out over 300 ms.
	 */
	final void slideOut() {
		signing = false;
		if(bonusActivity != null){
			bonusActivity.setSignShown(false);
		}
		ViewPropertyAnimator.animate(signLayout).translationY(-signLayoutHeight).setDuration(300L);
		ViewPropertyAnimator.animate(transparentView).alpha(0f).setDuration(300L)
				.setListener(new HideAnimationListener(this));
	}

	/**
	 * Moves the panel to translationY 0 and fades the overlay in over 300 ms, with
	 * ShowAnimationListener attached to the fade.
	 */
	private void slideIn() {
		ViewPropertyAnimator.animate(signLayout).translationY(0f).setDuration(300L);
		transparentView.setVisibility(View.VISIBLE);
		ViewPropertyAnimator.animate(transparentView).alpha(1f).setDuration(300L)
				.setListener(new ShowAnimationListener(this));
	}

	/**
	 * Rebuilds the day row from the stored SignInfo: round_num date labels, round_num minus one
	 * small cells plus one large final cell, with cells before last_sign_day drawn as signed.
	 * Returns early with no account or no SignInfo, leaving any earlier cells in place.
	 */
	private void populateSignDays() {
		AccountInfo accountInfo = AccountManager.getInstance(context).getAccountInfo();
		if (accountInfo == null) { return; }
		SignInfo signInfo = AccountManager.getInstance(context)
				.getAccountInfo().getSignInfo();
		if (signInfo == null) { return; }
		
		tipsText.setText("连续签到" + signInfo.getRound_num() + "天可以打开礼盒哦~");
		tabLayout.setOnClickListener(new OnceClickListener(this));
		updateSignTexts();
		if (signInfo != null) {
			String[] dateItems = new String[signInfo.getRound_num()];
			int lastSignDay = signInfo.getLast_sign_day();
			// Index 0 is the earliest day and each step moves one day later, since lastSignDay
			// counts down as i rises; timestamp is in seconds, hence the 1000L.
			for (int i = 0; i < dateItems.length; i++, lastSignDay--) {// 日期
				Date date = null;
				// Signed today, e.g. last_sign_day 3: offsets run -2, -1, 0, +1, +2 days. Not
				// signed, same value: -3, -2, -1, 0, +1, so today is the day after the streak.
				if (signInfo.isToday_signed()) {
					// 已经签到
					if (lastSignDay >= 0) {
						date = new Date(signInfo.getTimestamp() * 1000L
								- ((lastSignDay - 1) * 1000 * 60 * 60 * 24));
					} else {
						date = new Date(signInfo.getTimestamp()
								* 1000L
								+ ((-lastSignDay + 1) * 1000 * 60 * 60 * 24));

					}

				} else {
					// 未签到
					if (lastSignDay >= 0) {
						date = new Date(signInfo.getTimestamp() * 1000L
								- (lastSignDay * 1000 * 60 * 60 * 24));
					} else {
						date = new Date(signInfo.getTimestamp()
								* 1000L
								+ ((-lastSignDay) * 1000 * 60 * 60 * 24));
					}
				}
				SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
				dateItems[i] = sdf.format(date);
			}
			int paddingSize = context.getResources().getDimensionPixelSize(
					R.dimen.sign_padding);
			// Row width is the screen width minus sign_padding on both sides; the container is 1.5
			// shape heights tall, cells taking height and labels height / 2.
			int width = BaseApplication.screenWidth - paddingSize * 2;
			int height = context.getResources().getDimensionPixelSize(
					R.dimen.sign_shape_height);
			int height1 = context.getResources().getDimensionPixelSize(
					R.dimen.sign_shape_height1);

			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
					width, height * 3 / 2);
			params1.gravity = Gravity.CENTER_HORIZONTAL;
			signContainer.setLayoutParams(params1);
			signContainer.setGravity(Gravity.CENTER_HORIZONTAL);

			dayItemsLayout = new LinearLayout(context);
			dayItemsLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			dayItemsLayout.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					width, height);

			layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

			// Old rows are removed so repeated showSign calls do not stack them.
			signContainer.removeAllViews();
			signContainer.addView(dayItemsLayout, layoutParams);

			dayTextContainer = new LinearLayout(context);
			dayTextContainer.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
					height / 2);
			params.gravity = Gravity.CENTER_HORIZONTAL;
			signContainer.addView(dayTextContainer, params);

			// Cells and labels share the width equally; e.g. width 700 with round_num 7 gives 100
			// pixels each, integer division dropping any remainder.
			int itemWidth = width / dateItems.length;
			LinearLayout itemLayout = null;
			// Cells with index below last_sign_day are drawn as signed; e.g. 3 marks cells 0 to 2.
			int signDays = signInfo.getLast_sign_day();// 已签到天数
			dayItemsLayout.removeAllViews();
			for (int i = 0; i < dateItems.length; i++) {
				// All but the last cell use the small item layout with a connecting line; the last
				// uses the large layout, height1 square.
				if (i < dateItems.length - 1) {
					itemLayout = (LinearLayout) View.inflate(context,
							R.layout.layout_sign_item, null);
					dayItemsLayout.addView(itemLayout);
					LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(
							itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
					itemLayoutParams.gravity = Gravity.CENTER_VERTICAL;

					View view = itemLayout.findViewById(R.id.view_sharp);
					View lineView = itemLayout.findViewById(R.id.view_line);
					if (!BaseApplication.isNightMode) {
						if (i < signDays) {
							view.setBackgroundResource(R.drawable.bg_sign_item_sharp_selected);
						} else {
							view.setBackgroundResource(R.drawable.bg_sign_item_sharp);
						}
						lineView.setBackgroundColor(0xFFAD3131);
					} else {
						if (i < signDays) {
							view.setBackgroundResource(R.drawable.bg_sign_item_sharp_selected_night);
						} else {
							view.setBackgroundResource(R.drawable.bg_sign_item_sharp_night);
						}
						lineView.setBackgroundColor(0xFF2C2C2C);
					}
					itemLayout.setLayoutParams(itemLayoutParams);
				} else {
					itemLayout = (LinearLayout) View.inflate(context,
							R.layout.layout_sign_item_large, null);
					dayItemsLayout.addView(itemLayout);
					View view = itemLayout.findViewById(R.id.view_sharp);
					if (!BaseApplication.isNightMode) {
						if (i < signDays) {
							view.setBackgroundResource(R.drawable.bg_item_shape_select);
						} else {
							view.setBackgroundResource(R.drawable.bg_item_shape);
						}
					} else {
						if (i < signDays) {
							view.setBackgroundResource(R.drawable.bg_item_shape_select_night);
						} else {
							view.setBackgroundResource(R.drawable.bg_item_shape_night);
						}
					}
					LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(
							height1, height1);
					itemLayoutParams.gravity = Gravity.CENTER_VERTICAL;
					itemLayout.setLayoutParams(itemLayoutParams);
					// Queued with post, so LargeItemLayoutRunnable runs after the current work on
					// the UI thread.
					dayItemsLayout.post(new LargeItemLayoutRunnable(this, height1));
				}
			}

			for (int i = 0; i < dateItems.length; i++) {
				itemLayout = (LinearLayout) View.inflate(context,
						R.layout.layout_sign_item_text, null);
				TextView tv_sign_item = (TextView) itemLayout
						.findViewById(R.id.tv_sign_item);
				if (!BaseApplication.isNightMode) {
					tv_sign_item.setTextColor(0xFFA02E2E);
				} else {
					tv_sign_item.setTextColor(0xFF3D3D3D);
				}
				tv_sign_item.setText(dateItems[i]);
				LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(
						itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
				itemLayoutParams.gravity = Gravity.CENTER;
				itemLayout.setLayoutParams(itemLayoutParams);
				dayTextContainer.addView(itemLayout);
			}
		}
	}

	/**
	 * Re-applies signed and unsigned backgrounds to existing cells with the same rule as
	 * populateSignDays, leaving lines and labels alone; needs the day row built and SignInfo
	 * stored.
	 */
	void refreshDayBackgrounds() {

		SignInfo info = AccountManager.getInstance(context).getAccountInfo()
				.getSignInfo();
		int signDays = info.getLast_sign_day();
		for (int i = 0; i < dayItemsLayout.getChildCount(); i++) {
			View itemView = dayItemsLayout.getChildAt(i);
			if (i < (dayItemsLayout.getChildCount() - 1)) {
				View sharpView = itemView.findViewById(R.id.view_sharp);
				if (!BaseApplication.isNightMode) {
					if (i < signDays) {
						sharpView.setBackgroundResource(R.drawable.bg_sign_item_sharp_selected);
					} else {
						sharpView.setBackgroundResource(R.drawable.bg_sign_item_sharp);
					}
				} else {
					if (i < signDays) {
						sharpView.setBackgroundResource(R.drawable.bg_sign_item_sharp_selected_night);
					} else {
						sharpView.setBackgroundResource(R.drawable.bg_sign_item_sharp_night);
					}
				}
			} else {
				View sharpView = itemView.findViewById(R.id.view_sharp);
				if (!BaseApplication.isNightMode) {
					if (i < signDays) {
						sharpView.setBackgroundResource(R.drawable.bg_item_shape_select);
					} else {
						sharpView.setBackgroundResource(R.drawable.bg_item_shape);
					}
				} else {
					if (i < signDays) {
						sharpView.setBackgroundResource(R.drawable.bg_item_shape_select_night);
					} else {
						sharpView.setBackgroundResource(R.drawable.bg_item_shape_night);
					}
				}
			}

		}
	}

	/**
	 * Like refreshDayBackgrounds but also recolors connecting lines and date labels for the
	 * current mode; skipped until the day row exists.
	 */
	private void applyNightColors() {
		if (dayItemsLayout != null) {
			SignInfo info = AccountManager.getInstance(context).getAccountInfo()
					.getSignInfo();
			int signDays = info.getLast_sign_day();
			for (int i = 0; i < dayItemsLayout.getChildCount(); i++) {
				View itemView = dayItemsLayout.getChildAt(i);
				if (i < (dayItemsLayout.getChildCount() - 1)) {
					View sharpView = itemView.findViewById(R.id.view_sharp);
					View lineView = itemView.findViewById(R.id.view_line);
					if (!BaseApplication.isNightMode) {
						if (i < signDays) {
							sharpView.setBackgroundResource(R.drawable.bg_sign_item_sharp_selected);
						} else {
							sharpView.setBackgroundResource(R.drawable.bg_sign_item_sharp);
						}
						lineView.setBackgroundColor(0xFFAD3131);
					} else {
						if (i < signDays) {
							sharpView.setBackgroundResource(R.drawable.bg_sign_item_sharp_selected_night);
						} else {
							sharpView.setBackgroundResource(R.drawable.bg_sign_item_sharp_night);
						}
						lineView.setBackgroundColor(0xFF2C2C2C);
					}
				} else {
					View sharpView = itemView.findViewById(R.id.view_sharp);
					if (!BaseApplication.isNightMode) {
						if (i < signDays) {
							sharpView.setBackgroundResource(R.drawable.bg_item_shape_select);
						} else {
							sharpView.setBackgroundResource(R.drawable.bg_item_shape);
						}
					} else {
						if (i < signDays) {
							sharpView.setBackgroundResource(R.drawable.bg_item_shape_select_night);
						} else {
							sharpView.setBackgroundResource(R.drawable.bg_item_shape_night);
						}
					}
				}

			}
			// Labels are matched by their tv_sign_item id inside each inflated text item.
			for (int i = 0; i < dayTextContainer.getChildCount(); i++) {
				View itemView = dayTextContainer.getChildAt(i);
				TextView tv = (TextView) itemView.findViewById(R.id.tv_sign_item);
				if (!BaseApplication.isNightMode) {
					tv.setTextColor(0xFFA02E2E);
				} else {
					tv.setTextColor(0xFF3D3D3D);
				}
			}
		}
	}

	/**
	 * Starts SignInThread; the outcome arrives through signing and the handler message, not a
	 * return value.
	 */
	final void startSignRequest() {
		new SignInThread(this).start();
	}

	/**
	 * Sets today's and tomorrow's texts and the gift icon from the stored SignInfo.
	 */
	protected void updateSignTexts() {
		SignInfo info = null;
		AccountInfo accountInfo = AccountManager.getInstance(context)
				.getAccountInfo(); 
		if(accountInfo!=null){
			info = AccountManager.getInstance(context).getAccountInfo().getSignInfo();
		}
		Log.e("signpanel", "info="+info);
		if (info != null && !info.isToday_signed()) {
			// One more day completes the round, e.g. round_num 7 with last_sign_day 6: the gift
			// icon replaces the sign text.
			if (info.getRound_num() - 1 == info.getLast_sign_day()) {
				giftReadyIcon.setVisibility(View.VISIBLE);
				todayText.setText("");
			} else {
				giftReadyIcon.setVisibility(View.GONE);
				todayText.setText(R.string.text_sign);
			}
			tomorrowText.setVisibility(View.GONE);
		} else {
			giftReadyIcon.setVisibility(View.GONE);
			// Signed today, e.g. round_num 7: last_sign_day 6 announces a gift tomorrow, 7 hides
			// the line, lower values show tomorrow's bonus.
			if (info.getRound_num() - 1 == info.getLast_sign_day()) {
				tomorrowText.setVisibility(View.VISIBLE);
				tomorrowText.setText("明日签到有礼！");
			} else if (info.getRound_num() == info.getLast_sign_day()) {
				tomorrowText.setVisibility(View.GONE);
			} else {
				tomorrowText.setVisibility(View.VISIBLE);
				// A tomorrow of 0 falls back to tomorrow_get_bonus; below, a bonus of 0 likewise
				// falls back to today_get_bonus.
				if (info.getTomorrow() == 0) {
					tomorrowText.setText("明日签到+" + info.getTomorrow_get_bonus());
				} else {
					tomorrowText.setText("明日签到+" + info.getTomorrow());
				}
			}
			// Runs after populateSignDays attached its OnceClickListener, so once signed the tab
			// no longer reacts to taps.
			tabLayout.setClickable(false);
			if (info.getBonus() == 0) {
				todayText.setText("+" + info.getToday_get_bonus());
			} else {
				todayText.setText("+" + info.getBonus());
			}
			todayText.setBackgroundResource(android.R.color.transparent);
		}
	}
}
