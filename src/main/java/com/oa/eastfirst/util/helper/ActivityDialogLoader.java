/*
 * Builds the activity ad dialog for an ActivityNotifier. run reads the cached JSON config from
 * preferences and uses its url2 field as the dialog URL. It stores the built dialog on the
 * notifier and then marks the activity as notified.
 */
package com.oa.eastfirst.util.helper;

import com.oa.eastfirst.dialog.AdDialog;
import com.oa.eastfirst.util.AppUtils;
import com.oa.eastfirst.util.PrefUtils;

import org.json.JSONObject;

class ActivityDialogLoader implements Runnable {
	final ActivityNotifier notifier;

	ActivityDialogLoader(ActivityNotifier notifier) {
		super();
		this.notifier = notifier;
	}

	@Override
	public void run() {
		try {
			AdDialog.AdDialogBuilder builder = new AdDialog.AdDialogBuilder(this.notifier.context);
			String str = PrefUtils.get(AppUtils.getContext(), "config",
					null);
			JSONObject obj = new JSONObject(str);
			String url = obj.getString("url2");
			builder.setUrl(url);
			this.notifier.dialog = builder.build();
			this.notifier.dialog.setCanceledOnTouchOutside(true);
			PrefUtils.put(AppUtils.getContext(), "is_activity_notifyed",
					true);
		} catch (Exception exception) {
			// A missing url2 field throws before the notified flag is written, so the dialog stays
			// unset and the flag stays false.
			exception.printStackTrace();
		}
	}
}
