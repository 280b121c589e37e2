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
		// shopLoaded is cleared when the load ends, opened or not, so the next tap loads again.
		urlBuilder.openMall(PointUrls.activityUrl);
		outer.outer.shopLoaded = false;										
	}
}
