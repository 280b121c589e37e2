package com.oa.eastfirst.activity;

import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;

import com.oa.eastfirst.sign.ThreadPoolHolder;

class ClearCacheClickListener implements OnClickListener {
	final Dialog dialog;
	final CleanClickListener cleanListener;
	ClearCacheClickListener(CleanClickListener paramCleanClickListener,Dialog paramDialog)
	{
		this.cleanListener = paramCleanClickListener;
		this.dialog = paramDialog;
	}

	public void onClick(View paramView)
	{
		// Clearing runs on the pool thread. The dialog stays open until ClearCacheDoneRunnable
		// dismisses it on the main thread.
		ThreadPoolHolder.getInstance().execute(new ClearCacheWorker(this));
	}
}
