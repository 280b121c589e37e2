/*
 * Receiver for the GeTui push SDK that acts only on broadcasts whose action code is 10001. For
 * those it sends a feedback receipt for the task and message IDs, then appends the payload text to
 * the static payloadLog. All other action codes are ignored.
 */
package com.oa.eastfirst.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.igexin.sdk.PushManager;

public class GeTuiReceiver extends BroadcastReceiver {

	/**
	 * Shared by all instances and never cleared here, so it grows by one line per received
	 * payload.
	 */
	public static StringBuilder payloadLog = new StringBuilder();

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
        Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));
        switch (bundle.getInt("action")) {
        case 10001:
            // 获取透传数据
            byte[] payload = bundle.getByteArray("payload");
            String taskid = bundle.getString("taskid");
            String messageid = bundle.getString("messageid");
            // 第三方回执调用接口
            PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
            if (payload != null) {
                // Decoded with the platform default charset.
                String data = new String(payload);
                Log.d("GetuiSdkDemo", "receiver payload : " + data);
                payloadLog.append(data);
                payloadLog.append("\n");
            }
            break;
        default:
            break;
        }
	}
}
