/*
 * On click, retries loading the IntegralActivity page, but only while its reloaded flag is still
 * false.
 */
package com.oa.eastfirst.activity;

import android.view.View;
import android.view.View.OnClickListener;

class IntegralClickListener implements OnClickListener {
	final IntegralActivity activity;

	IntegralClickListener(IntegralActivity activity)
	{
		this.activity = activity;
	}

	public void onClick(View v)
	{
		if (!this.activity.reloaded)
			this.activity.reloadPage();
	}
}
