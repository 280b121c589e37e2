/*
 * Click listener that dismisses the Dialog passed to its constructor, which also receives and
 * keeps a CleanClickListener reference.
 */
package com.oa.eastfirst.activity;

import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;

class DialogDismissListener implements OnClickListener {

	final Dialog dialog;
	final CleanClickListener cleanListener;
	DialogDismissListener(CleanClickListener cleanListener,Dialog dialog)
	{
		this.cleanListener = cleanListener;
		this.dialog = dialog;
	}

	public void onClick(View v)
	{
		this.dialog.dismiss();
	}
}
