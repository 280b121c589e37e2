/*
 * Runs the offline channel download screen and drives the shared ChannelDownloader through its
 * states: 256 idle, 257 downloading, 258 paused and 260 finished. onCreate takes the user's
 * channels from the intent and merges them through the downloader. It then builds the list,
 * progress bar and confirm dialog, and registers a connectivity receiver. Taps and network changes
 * go through toggleDownload, which reads downloader.state to start, pause or resume. The
 * downloader reports back through two DialogCallback subclasses and a SelectionListener, which
 * move the bar and rewrite the hint text. Because the downloader comes from getInstance, its state
 * is read on entry to restore the UI and is adjusted in onPause and onDestroy.
 */
package com.oa.eastfirst.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dahe.HeNanTouTiao.R;

import com.baidu.mobstat.StatService;
import com.oa.eastfirst.account.request.AccountManager;
import com.oa.eastfirst.account.request2.DialogCallback;
import com.oa.eastfirst.adapter.DownloadAdapter;
import com.oa.eastfirst.application.BaseApplication;
import com.oa.eastfirst.base.BaseActivity;
import com.oa.eastfirst.domain.TitleInfo;
import com.oa.eastfirst.domain.TopNewsInfo;
import com.oa.eastfirst.util.AppUtils;
import com.oa.eastfirst.util.helper.ChannelDownloader;
import com.oa.eastfirst.util.helper.SelectionListener;
import com.oa.eastfirst.view.DownloadProgressBar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/****************************************************************************************
 * @Description:频道离线下载界面，加载频道数据、初始化界面并绑定按钮事件
 */
public class DownloadActivity extends BaseActivity {
	/**
	 * Static and overwritten on every getNetworkType call, so it holds whichever
	 * ConnectivityManager was fetched last.
	 */
	public static ConnectivityManager connectivityManager = null;
	ListView downloadList;
	ImageView  downloadNotifyIcon,backButton;
	SelectionListener progressListener;
	ChannelDownloader downloadHelper;
	DownloadAdapter downloadAdapter;
	Dialog popupDialog;
    private DownloadProgressBar downloadProgressBar;
    private TextView offlineHintText, offlineHintSubText,cancelButton,okButton;
    List<TopNewsInfo> downloadedNews = null; 
    /**
     * channelList is the merged list the adapter shows; pendingChannels is the selected subset,
     * re-read by hasSelectedChannels each time it is asked.
     */
    private List<TitleInfo> channelList,pendingChannels;
    List<TopNewsInfo> totalNews = null;
    private NetworkReceiver networkReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // The theme has to be applied before setContentView so that the inflated layout picks up
        // the day or night style.
        if (BaseApplication.isNightMode) {
            setTheme(R.style.night_down);
        } else {
            setTheme(R.style.day_down);
        }

		setContentView(R.layout.setting_download);
		AppUtils.setActivity(this);
		// Order matters: initViews reads downloadHelper and channelList set by loadChannelData,
		// and bindClickListeners needs the views found in initViews.
		loadChannelData();
		initViews();
		bindClickListeners();
		
		//添加网络监听的广播接收器
		networkReceiver = new NetworkReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		DownloadActivity.this.registerReceiver(networkReceiver, filter);
		// Runs the receiver once by hand so the network state is checked on entry. onReceive never
		// reads the intent, so null is accepted. On a mobile-only connection this already shows
		// the dialog.
		networkReceiver.onReceive(this, null);
	}
	/****************************************************************************************
	 * 获取手机当前的网络状态：2 为移动网络，1 为 wifi，0 为未连接
	 */
	public static int getNetworkType(Context context) {
		// Mobile is tested before wifi, so with both up the result is 2; with only wifi connecting
		// it is 1, and with neither CONNECTED nor CONNECTING it is 0.
		connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A device without a mobile or wifi radio has no NetworkInfo of that type.
		NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo.State gprs = mobile != null ? mobile.getState() : NetworkInfo.State.UNKNOWN;

		if (gprs == NetworkInfo.State.CONNECTED
				|| gprs == NetworkInfo.State.CONNECTING) {
			return 2;
		}

		NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo.State wifi = wifiInfo != null ? wifiInfo.getState() : NetworkInfo.State.UNKNOWN;

		if (wifi == NetworkInfo.State.CONNECTED
				|| wifi == NetworkInfo.State.CONNECTING) {
			return 1;
		}

		return 0;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        // Only a finished download is reset to idle, so the next visit draws a full bar with no
        // hint; a paused or running state is kept as it is.
        if (downloadHelper.state == 260) { // 一旦退出后，就默认没有下载过的频道
            downloadHelper.state = 256;
        }
		// Pairs with the registerReceiver call in onCreate; the receiver is registered exactly
		// once per instance.
		unregisterReceiver(networkReceiver);
	}
    private void loadChannelData() {
        // The callbacks are handed to the shared downloader on every create, so its progress
        // reports reach this instance's views.
        downloadHelper = ChannelDownloader.getInstance();
        downloadHelper.setCallbacks(new ProgressCallback(this, null), new DownloadSuccessCallback(this, null));
        Intent intent = getIntent();
        ArrayList<TitleInfo> intenttitleInfos = (ArrayList<TitleInfo>) intent.getSerializableExtra("userChannelList");
        channelList = downloadHelper.mergeTitles(intenttitleInfos);
        pendingChannels = downloadHelper.getSelectedTitles();
    }

	private void initViews() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// The dialog layout is inflated with no parent, and its two buttons are looked up on that
		// view before the Dialog wraps it.
		View dialogView = inflater.inflate(R.layout.popup_download, null);
		
		okButton = (TextView) dialogView.findViewById(R.id.download_ok);
		cancelButton = (TextView) dialogView.findViewById(R.id.download_cancel);
		popupDialog = new Dialog(this, R.style.WeslyDialog);
		popupDialog.setContentView(dialogView);
		bindDialogButtons(popupDialog);
		
		backButton = (ImageView) findViewById(R.id.to_top_back);
		downloadList = (ListView) findViewById(R.id.lv_down);
		downloadAdapter = new DownloadAdapter(channelList,this);
		downloadList.setAdapter(downloadAdapter);
		downloadNotifyIcon = (ImageView) findViewById(R.id.iv_notify_download);
		// When loading is disabled the off icon is shown in both day and night mode; only the
		// enabled icon depends on the theme.
		if (!downloadHelper.loadEnabled) {
			downloadNotifyIcon.setImageResource(R.drawable.down_night_off);
		} else {
			if (BaseApplication.isNightMode) {
				setTheme(R.style.night_down);
				downloadNotifyIcon.setImageResource(R.drawable.down_night_open);
			} else {
				downloadNotifyIcon.setImageResource(R.drawable.down_day_open);
			}

		}
		downloadProgressBar = (DownloadProgressBar) findViewById(R.id.progress_horizontal);
		downloadProgressBar.setState(downloadHelper.state);
        // Idle, finished or an unknown count (newsCount <= 0) draws a full bar; otherwise the
        // saved position is restored, e.g. newsCount 40 and newsIndex 12 show 12 of 40.
        if (downloadHelper.state == 256 || downloadHelper.state == 260 || downloadHelper.newsCount <= 0) {
			downloadProgressBar.setmProgress(downloadProgressBar.getmMax());
        } else {
			downloadProgressBar.setmMax(downloadHelper.newsCount);
			downloadProgressBar.setmProgress(downloadHelper.newsIndex);
        }
		//离线下载提示文字
		offlineHintText = (TextView) findViewById(R.id.Tv_offline_download);
		offlineHintSubText = (TextView) findViewById(R.id.Tv_offline_download1);
		// The hint is refreshed only when not idle and channels remain, e.g. paused after 2 of 5
		// channels shows "3/5".
		if (downloadHelper.state != 256 && downloadHelper.downloadedCount < downloadHelper.totalCount) {
			updateDownloadHint();
		}
		// While a download runs, the channel list is locked in edit mode and the notify icon
		// cannot be tapped.
		if (downloadHelper.state == 257) {
			downloadNotifyIcon.setEnabled(false);
			downloadAdapter.setEditMode(true);
		}
		
		// This listener returns the bar and hint to the idle look whenever the downloader calls
		// onChanged.
		progressListener = new ProgressCompleteListener();
		downloadHelper.setListener(progressListener);
	}

	/**
	 * Does nothing but toast when no channel is selected. States other than 256, 257 and 258, such
	 * as 260, match no case and change nothing.
	 */
	final void toggleDownload() {
        Log.e("tag", "curStatie======>" + downloadHelper.state);
		if (!hasSelectedChannels()) {
			Toast.makeText(this, "请选择要离线的频道", Toast.LENGTH_SHORT).show();
			return;
		}
        Log.e("tag", "curStatie======>" + downloadHelper.state);
        switch (downloadHelper.state) {
			case 256:// 空闲状态，开始下载
                // Starts only if some selected channel is still undownloaded. The bar's state is
                // set to 257 here; the downloader's own state is left to downloadCurrent.
                if (downloadHelper.downloadedCount < downloadHelper.totalCount) {
					downloadProgressBar.setState(257);
					downloadProgressBar.setmProgress(0);
					updateDownloadHint();
					downloadHelper.downloadCurrent(this);
					
					downloadAdapter.setEditMode(true);
					downloadNotifyIcon.setEnabled(false);
                }
				break;
            case 257:// 下载中 暂停下载
                // Pausing only writes 258 into the shared state and unlocks the list; no
                // downloader method is called here.
                downloadProgressBar.setState(258);
                downloadHelper.state = 258;
				downloadAdapter.setEditMode(false);
				downloadNotifyIcon.setEnabled(true);
				break;
            case 258:// 已暂停，继续下载
                // Resume refreshes the hint first, then continues through downloadNext with false
                // instead of restarting with downloadCurrent.
                updateDownloadHint();
				downloadProgressBar.setState(257);
                downloadHelper.downloadNext(this, false);
                downloadAdapter.setEditMode(true);
                downloadNotifyIcon.setEnabled(false);
				break;
		}

	}

	//更新离线文字内容
    final void updateDownloadHint() {
        // Shows the next channel to fetch, numbered downloadedCount + 1: with 2 of 5 done it reads
        // "3/5" plus the current name, with the number highlighted in blue at night and red by
        // day.
        if (!hasSelectedChannels() || downloadHelper.downloadedCount >= downloadHelper.totalCount) {
            return;
        }
        offlineHintSubText.setVisibility(View.VISIBLE);
        if (BaseApplication.isNightMode) {
            setTheme(R.style.night_down);
            String strText = "正在下载第" + "<font color='#55A9EA'>" + (downloadHelper.downloadedCount + 1) + "</font>" + "/" + downloadHelper.totalCount + "频道";
            String strTextSpecial = "：<font color='#55A9EA'>" + downloadHelper.getCurrentName() + "</font>";
            offlineHintSubText.setText(Html.fromHtml(strTextSpecial));
            offlineHintText.setText(Html.fromHtml(strText));
        } else {
            setTheme(R.style.day_down);
            String strText = "正在下载第" + "<font color='#F44B50'>" + (downloadHelper.downloadedCount + 1) + "</font>" + "/" + downloadHelper.totalCount + "频道";
            String strTextSpecial = "：<font color='#F44B50'>" + downloadHelper.getCurrentName() + "</font>";
            offlineHintSubText.setText(Html.fromHtml(strTextSpecial));
            offlineHintText.setText(Html.fromHtml(strText));
        }
    }

	/****************************************************************************************
	 * @Description:绑定按钮的点击事件
	 */
	private void bindClickListeners() {
		// Each listener receives the activity so it can call back into toggleDownload and the
		// other package-visible methods.
		backButton.setOnClickListener(new DownloadBackClickListener(this));
		
		downloadNotifyIcon.setOnClickListener(new DownloadNightToggleListener(this));
		downloadProgressBar.setOnClickListener(new DownloadRetryClickListener(this));
	}

	/**
	 * Receives CONNECTIVITY_ACTION broadcasts, and onCreate also calls it directly once.
	 */
	class NetworkReceiver extends BroadcastReceiver {
		@Override
		public void onReceive (Context context, Intent intent) {
			ConnectivityManager connectMgr = null;
			try {
				connectMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
				
				NetworkInfo mobNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo wifiNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				
				// A radio the device lacks has no NetworkInfo and counts as not connected.
				boolean mobConnected = mobNetInfo != null && mobNetInfo.isConnected();
				boolean wifiConnected = wifiNetInfo != null && wifiNetInfo.isConnected();
				//当手机移动网络和wifi网络都没有连接上
				if(!mobConnected && !wifiConnected){
					// With no connection only a toast appears; the download state is not touched.
					Toast.makeText(DownloadActivity.this, "网络未连接，请检查网络后重试", Toast.LENGTH_SHORT).show();
				}

				// Mobile without wifi shows the confirm dialog and pauses a running download; the
				// dialog's confirm starts or resumes it. Any exception here is printed and ignored.
				if (mobConnected && !wifiConnected) {
					popupDialog.show();
					if (downloadHelper.state == 257) {
						toggleDownload();
					}
				}
			   } catch (Exception e) {
				   e.printStackTrace();
			}
		}
	}

	/**
	 * Re-reads the selection from the downloader on every call rather than trusting the list
	 * loaded in onCreate, and also refreshes pendingChannels as a side effect.
	 */
	public boolean hasSelectedChannels() {
		pendingChannels = downloadHelper.getSelectedTitles();
		if (pendingChannels.size() > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/****************************************************************************************
	 * @Description:绑定中间对话框两个按钮点击事件
	 * @param 当前的弹出对话框
	 */
	private void bindDialogButtons(final Dialog dialog) {
		// okButton and cancelButton must already be found, which initViews does before calling
		// this.
		okButton.setOnClickListener(new DownloadDialogConfirmListener(this,dialog));
		cancelButton.setOnClickListener(new DownloadDialogCancelListener(this,dialog));
	}

	class ProgressCompleteListener implements SelectionListener {
		@Override
        public void onChanged() {
			// Fills the bar, sets it idle and replaces the hint with the channel selection prompt.
			downloadProgressBar.setmProgress(downloadProgressBar.getmMax());
			downloadProgressBar.setState(256);
			offlineHintText.setText("请选择要离线的频道");
			offlineHintSubText.setVisibility(View.INVISIBLE);
		}
	}

    /**
     * Called once for each downloaded news item: it advances the bar to newsIndex, and when the
     * downloader has reached 260 it shows the completion UI and returns true without calling
     * super.
     */
    class ProgressCallback extends DialogCallback {
        public ProgressCallback(Context context, Dialog dialog) {
			super(context, dialog);
		}

        @Override
        public boolean OnSucess() {
            Log.e("down", "下载成功一条新闻" + downloadHelper.newsIndex);
			downloadProgressBar.setmProgress(downloadHelper.newsIndex);
			if (downloadHelper.state == 260) {
				offlineHintText.setText("下载完成");
				offlineHintSubText.setVisibility(View.INVISIBLE);
				offlineHintSubText.setText("");
				downloadProgressBar.setState(260);
				downloadAdapter.setEditMode(false);
				downloadNotifyIcon.setEnabled(true);
				return true;
			} else {
				return super.OnSucess();
			}
		}
	}

	/**
	 * The object variant runs when a channel's item count is known and sets the bar maximum; the
	 * no-argument variant runs after each channel and refreshes the hint while channels remain.
	 */
	class DownloadSuccessCallback extends DialogCallback {
        public DownloadSuccessCallback(Context context, Dialog dialog) {
			super(context, dialog);
		}

		@Override
        public boolean OnSucess(Object obj) {
			downloadProgressBar.setmMax(downloadHelper.newsCount);
            Log.e("down", "max===>" + downloadHelper.newsCount);
			// Notifies AccountManager with the fixed code 14 each time a channel's count arrives.
			AccountManager.getInstance(DownloadActivity.this).notifyChangedAsync(14);
			return super.OnSucess(obj);
		}
		
		@Override
        public boolean OnSucess() {
            Log.e("tag", "=======>下载成功一个频道");
            if (downloadHelper.downloadedCount < downloadHelper.totalCount) {
                updateDownloadHint();
            }
			return super.OnSucess();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Records this screen as the application's current activity before the analytics resume
		// calls.
		BaseApplication.currentActivity = this;
		MobclickAgent.onResume(this);
        StatService.onResume(this);
	}

	/****************************************************************************************
	 * @Description:离开此界面时，若没有网络且下载未结束，将离线下载记为暂停状态
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
        StatService.onPause(this);
		// Offline while mid-download (neither idle nor finished), the item position is reset to 0
		// and the state is set to 258, so toggleDownload's resume branch applies on return.
		if (getNetworkType(this) == 0 && downloadHelper.state != 256 && downloadHelper.state != 260) {
			downloadHelper.newsIndex = 0;
			downloadHelper.state = 258;
		}
	}
}
