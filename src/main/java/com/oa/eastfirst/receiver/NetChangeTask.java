/*
 * Runnable that forces a KeyHelper refresh by passing true. The receiver it stores is never read
 * by run.
 */
package com.oa.eastfirst.receiver;

import com.oa.eastfirst.util.helper.KeyHelper;

class NetChangeTask implements Runnable{
	final NetChangeOrUnlockReceiver netReceiver;

	NetChangeTask(NetChangeOrUnlockReceiver netReceiver){
		this.netReceiver = netReceiver;
	}

	@Override
	public void run() {
		KeyHelper.getInstance().refresh(true);
	}
}
