/*
 * Runs a self-rescheduling timer on a Handler: onStartCommand starts the chain once, and each run
 * of reportTask sends at most one report before scheduling the next. Each scheduling step re-reads
 * the interval preference, so a newly saved interval takes effect from the next run onward. The
 * scheduled flag stops repeated start commands from starting a second chain, and onDestroy cancels
 * the pending run.
 */
package com.oa.eastfirst.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.oa.eastfirst.account.request.AccountParams;
import com.oa.eastfirst.account.request.TrackingClient;
import com.oa.eastfirst.application.BaseApplication;
import com.oa.eastfirst.config.AppUrls;
import com.oa.eastfirst.util.PrefUtils;

/**
 * 统计服务: while the app is in the foreground, reports the use time once per interval. The
 * interval is pref "post_online_time" in seconds (the "intervtime" of AppUrls.useTimeUrl, saved by
 * ConfigLoadRunnable); the record is AccountParams.buildOnlineStatParams, sent Base64-encoded to
 * AppUrls.onlineStatUrl like the launch report.
 */
public class TJService extends Service {
	private static final String TAG = "TJService";
	/** how soon to look again while the server has sent no interval */
	private static final int RETRY_SECONDS = 60;
	private static final int MIN_INTERVAL_SECONDS = 10;

	private final Handler handler = new Handler();
	/**
	 * True while reportTask is posted; it is cleared at the start of each run and in onDestroy.
	 */
	private boolean scheduled;
	/** interval the pending report covers; 0 when none was known */
	private int pendingInterval;

	private final Runnable reportTask = new Runnable() {
		@Override
		public void run() {
			scheduled = false;
			// the record carries the interval from the prefs, so only a known one is reported
			if (pendingInterval > 0 && BaseApplication.isForeground) {
				String params = AccountParams.buildOnlineStatParams();
				TrackingClient.sendEncodedQuery(AppUrls.onlineStatUrl, params);
			}
			scheduleNext();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// started on every launch; one schedule is enough
		if (!scheduled) {
			scheduleNext();
		}
		// If the system kills the service it may restart it; the restart calls onStartCommand
		// again, which starts the chain anew.
		return START_STICKY;
	}

	private void scheduleNext() {
		// For example, a missing or 0 pref waits 60 s and leaves pendingInterval at 0, so that run
		// only reschedules. A pref of 5 waits 10 s while pendingInterval stays 5, and a pref of
		// 300 waits 300 s.
		int seconds = PrefUtils.getInt(getApplicationContext(), "post_online_time", 0);
		pendingInterval = seconds;
		if (seconds <= 0) {
			seconds = RETRY_SECONDS;
		} else if (seconds < MIN_INTERVAL_SECONDS) {
			seconds = MIN_INTERVAL_SECONDS;
		}
		Log.d(TAG, "next online report in " + seconds + " s");
		handler.postDelayed(reportTask, seconds * 1000L);
		scheduled = true;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(reportTask);
		scheduled = false;
		super.onDestroy();
	}
}
