/*
 * Parses a response string as either a JSON object or a JSON array and hands the result to the
 * subclass hooks. Failures are reported as coded error messages: -1 for a null or empty body, and
 * -2 for a parse failure or an exception thrown by a hook.
 */
package com.oa.eastfirst.account.request2;

import android.content.Context;
import android.text.TextUtils;

import com.oa.eastfirst.account.request.callback.ResultCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonObjectOrArrayHandler extends MessageResponseHandler {


    public JsonObjectOrArrayHandler(Context context, ResultCallback resultCallback) {
        super(context, resultCallback);
    }

    @Override
    public void onResponse(String result) {
        if(TextUtils.isEmpty(result)){
            sendErrorMsg(-1);
            return;
        }
        parseResponse(mContext, result);
    }

    private void parseResponse(Context context, String result){
        try {
            // The choice rests only on the first character: "[1]" goes to the array path, while "
            // {}" (with a leading space) also goes there, fails to parse as an array and yields
            // -2.
            if(result.startsWith("{")) {
                JSONObject json = new JSONObject(result);
                onJsonObject(json);
            }else {
                JSONArray json = new JSONArray(result);
                onJsonArray(json);
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendErrorMsg(-2);
        }
    }
    public abstract void onJsonObject(JSONObject json) throws JSONException;
    /**
     * By default an array is accepted and ignored, so no message is sent for it.
     */
    public void onJsonArray(JSONArray json) throws JSONException {};
}
