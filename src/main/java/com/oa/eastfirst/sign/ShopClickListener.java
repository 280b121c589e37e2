/*
 * Click handler for the luck button: the first click reports a page-show event, sets shopLoaded
 * and starts ShopLoadThread; later clicks do nothing while shopLoaded stays true.
 */
package com.oa.eastfirst.sign;

import android.view.View;

import com.oa.eastfirst.util.helper.ReportHelper;

class ShopClickListener implements View.OnClickListener {
	final SignPanel outer;
	ShopClickListener(SignPanel signPanel) {
		outer = signPanel;
	}

	@Override
	public void onClick(View v) {
		if (!outer.shopLoaded) {
			ReportHelper.report("shopPageShow", null);
			outer.shopLoaded = true;
			new ShopLoadThread(this).start();										
		}				
	}
}
