/*
 * On every broadcast it receives, it runs NetChangeTask on the shared ThreadPoolHolder pool, so
 * the key refresh stays off the main thread.
 */
package com.oa.eastfirst.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.oa.eastfirst.sign.ThreadPoolHolder;

public class NetChangeOrUnlockReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("网络发生改变");
		ThreadPoolHolder.getInstance().execute(new NetChangeTask(this));
	}
}
