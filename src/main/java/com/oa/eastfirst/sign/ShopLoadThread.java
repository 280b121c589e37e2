/*
 * Opens the mall page at PointUrls.activityUrl off the main thread, then stores openMall's result
 * in shopLoaded, so a false result lets the luck button work again.
 */
package com.oa.eastfirst.sign;

import com.oa.eastfirst.config.PointUrls;
import com.oa.eastfirst.util.helper.MallUrlBuilder;

class ShopLoadThread extends Thread {
	final ShopClickListener outer;
	ShopLoadThread(ShopClickListener shopClickListener) {
		super();
		outer = shopClickListener;
	}

	@Override
	public void run() {
		MallUrlBuilder urlBuilder = new MallUrlBuilder(outer.outer.context);
		outer.outer.shopLoaded = urlBuilder.openMall(PointUrls.activityUrl);										
	}
}
