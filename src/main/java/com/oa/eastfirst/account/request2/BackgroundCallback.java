/*
 * Overrides every DialogCallback method without calling super, so the progress dialog is never
 * dismissed here and no error toast appears. Every method returns true. A success with data shows
 * a toast only for a BonusMessageInfo when the context is not null.
 */
package com.oa.eastfirst.account.request2;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.oa.eastfirst.message.entity.BonusMessageInfo;
import com.oa.eastfirst.ui.widget.MToast;

/**
 * Sink for results nobody waits for: the points-change notice of MessageManager.send, and the
 * default callback of a MessageResponseHandler built without one. A new points message is
 * shown as a toast; everything else is only logged, since no screen owns these requests.
 */
public class BackgroundCallback extends DialogCallback {
	private static final String TAG = "BackgroundCallback";

	/**
	 * dialog may be null. The superclass keeps it, and these overrides leave it alone.
	 */
	public BackgroundCallback(Context context, Dialog dialog) {
		super(context, dialog);
	}

	@Override
	public boolean OnSucess() {
		return true;
	}

	@Override
	public boolean OnSucess(Object data) {
		// context is DialogCallback's protected field, set by the constructor.
		if (data instanceof BonusMessageInfo && context != null) {
			MToast.showToast(context, ((BonusMessageInfo) data).getSummary(), Toast.LENGTH_SHORT);
		}
		return true;
	}

	@Override
	public boolean onError() {
		Log.e(TAG, "request failed");
		return true;
	}

	@Override
	public boolean onError(int code) {
		Log.e(TAG, "request failed, code " + code);
		return true;
	}

	@Override
	public boolean onError(String msg) {
		Log.e(TAG, "request failed: " + msg);
		return true;
	}

	@Override
	public boolean onError(int code, String msg) {
		Log.e(TAG, "request failed, code " + code + ": " + msg);
		return true;
	}

	@Override
	public boolean onNotWorkError() {
		Log.e(TAG, "no network");
		return true;
	}
}
