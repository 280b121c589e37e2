/*
 * Only logs the response text, which is null on failure, and never sends result messages.
 */
package com.oa.eastfirst.account.request2;

import android.content.Context;
import android.util.Log;

public class LogResponseHandler extends MessageResponseHandler {

    public LogResponseHandler(Context context) {
        super(context);
    }

    @Override
    public void onResponse(String result) {
        Log.e("tag", "xx123log====>" + result);
    }

}
