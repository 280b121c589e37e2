package com.oa.eastfirst.activity;

import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * Dismisses the dialog and leaves the cache as it is, which gives the cancel path.
 */
class DialogDismissListener implements OnClickListener {

	final Dialog dialog;
	final CleanClickListener cleanListener;
	DialogDismissListener(CleanClickListener paramCleanClickListener,Dialog paramDialog)
	{
		this.cleanListener = paramCleanClickListener;
		this.dialog = paramDialog;
	}

	public void onClick(View paramView)
	{
		this.dialog.dismiss();
	}
}
