/*
 * Static helpers that send statistics requests through HttpClientHelper with the application
 * context, most with responses going to LogResponseHandler. The encoding helpers put a payload
 * into a "code" query parameter as UTF-8 Base64. The report methods build a JSON object from the
 * account id, the IMEI, a position and three parallel arrays, then post it as form field "j". Both
 * report methods reuse the same static map and buffer, and clear them at the start of each call.
 */
package com.oa.eastfirst.account.request;

import android.annotation.SuppressLint;
import android.util.Base64;
import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.net.http.async.client.HttpClientHelper;
import com.oa.eastfirst.config.AppUrls;
import com.oa.eastfirst.account.request2.LogResponseHandler;
import com.oa.eastfirst.account.request2.ReadCountHandler;
import com.oa.eastfirst.application.BaseApplication;
import com.oa.eastfirst.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class TrackingClient {
    /**
     * Shared by both report methods and reset at the start of each; the contents are valid only
     * until the next report.
     */
    private static HashMap<String, String> statParams;
    private static StringBuffer jsonBuffer;

    public static int TYPE_ONE = 1;
    public static int TYPE_TWO = 2;
    public static int TYPE_THREE = 3;
    public static int TYPE_FOUR = 4;

    public static void sendGet(String url) {
        HttpClientHelper.get(AppUtils.getContext(), url, null, new LogResponseHandler(AppUtils.getContext()));
    }

    public static void sendPost(String url, RequestParams params) {
        HttpClientHelper.post(AppUtils.getContext(), url, params, new LogResponseHandler(AppUtils.getContext()));
    }

    /**
     * Differs from sendPost only in that the response goes to ReadCountHandler.
     */
    public static void sendPostWithParams(String url, RequestParams params, boolean shouldGetText) {
        HttpClientHelper.post(AppUtils.getContext(), url, params, new ReadCountHandler(AppUtils.getContext()));
    }

    /**
     * Encodes the UTF-8 bytes as single-line Base64 and sends them as the code parameter of
     * shareStatUrl.
     */
    public static void sendEncodedGet(String params) {
        try {
            String encodedParams = Base64.encodeToString(params.getBytes("utf-8"), Base64.NO_WRAP);
            String url = AppUrls.shareStatUrl + "?code=" + encodedParams;
            sendGet(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendPlainGet(String url) {
        sendGet(url);
    }

    /**
     * Appends "?code=" directly, so url is expected to have no query string of its own.
     */
    public static void sendEncodedQuery(String url, String params) {
        try {
            String encodedParams = Base64.encodeToString(params.getBytes("utf-8"), Base64.NO_WRAP);
            url += "?code=" + encodedParams;
            sendGet(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static void reportStatistics(String url, int from, ArrayList<String> titleArr, ArrayList<Integer> typeArr, ArrayList<String> srcArr) {
    	AccountManager accountManager = AccountManager.getInstance(AppUtils.getContext());
    	// "0" stands in for the account id when no user is online.
    	String accid = "0";
    	if(accountManager.isOnLine()) {
    		accid = accountManager.getAccid();
    	}
    	if(statParams == null) {
    		statParams = new HashMap<String, String>();
    	}
    	statParams.clear();
    	statParams.put("a", accid);
    	statParams.put("i", BaseApplication.imei);
    	statParams.put("f", String.valueOf(from));
    	JSONArray n = new JSONArray();
    	JSONArray t = new JSONArray();
    	JSONArray m = new JSONArray();
    	if(srcArr != null) {
    		// The loop runs over titleArr's size, so typeArr and srcArr need at least that many
    		// entries. Titles ["A","B"], types [1,2] and sources ["x","y"] give "n":["A","B"],
    		// "t":["1","2"], "m":["x","y"]. A null srcArr leaves all three arrays empty.
    		for(int i = 0; i < titleArr.size(); i++) {
    			n.put(titleArr.get(i));
    			t.put(String.valueOf(typeArr.get(i)));
    			m.put(String.valueOf(srcArr.get(i)));
    		}
    	}
    	// statParams always has three entries here, so the text before the removed brace ends in a
    	// value and the comma appended next is valid JSON. HashMap order means the a/i/f keys may
    	// appear in any order.
    	String jobject = new JSONObject(statParams).toString();
    	if (jsonBuffer == null) {
    		jsonBuffer = new StringBuffer();
    	} else {
    		jsonBuffer.delete(0, jsonBuffer.length());
    	}
    	// drop the closing brace and append the arrays to the same object
    	jsonBuffer = jsonBuffer.append(jobject.substring(0, jobject.length()-1))
    			.append(",")
    			.append("\"n\":")
    			.append(n.toString())
    			.append(",")
    			.append("\"t\":")
    			.append(t.toString())
    			.append(",")
    			.append("\"m\":")
    			.append(m.toString())
    			.append("}");
    	Log.e("jsonObject", "json==" + jsonBuffer.toString());
    	// The whole object is sent as the single form field "j".
    	sendPost(url, new RequestParams("j", jsonBuffer.toString()));
	}

	/**
	 * Single-item form of reportStatistics: it wraps the three values in one-element lists and
	 * assembles the same JSON. typeArr 2, for example, becomes "t":["2"].
	 */
	public static void reportTitleStatistics(String url, int from, String titleArr, int typeArr, String srcArr) {
		Log.e("xxfigo", "titleArr="+titleArr+"  isDiy="+typeArr+" position="+from+" maintype="+srcArr);
    	AccountManager accountManager = AccountManager.getInstance(AppUtils.getContext());
    	String accid = "0";
    	if(accountManager.isOnLine()) {
    		accid = accountManager.getAccid();
    	}
    	if(statParams == null) {
    		statParams = new HashMap<String, String>();
    	}
    	statParams.clear();
    	statParams.put("a", accid);
    	statParams.put("i", BaseApplication.imei);
    	statParams.put("f", String.valueOf(from));
    	JSONArray n = new JSONArray();
    	JSONArray t = new JSONArray();
    	JSONArray m = new JSONArray();
    	ArrayList<String> srcArr2 = new ArrayList<String>();
    	ArrayList<String> titleArr2 = new ArrayList<String>();
    	ArrayList<Integer> typeArr2 = new ArrayList<Integer>();
    	srcArr2.add(srcArr);
    	titleArr2.add(titleArr);
    	typeArr2.add(typeArr);
    	if(srcArr2 != null) {
    		for(int i = 0; i < titleArr2.size(); i++) {
    			n.put(titleArr2.get(i));
    			t.put(String.valueOf(typeArr2.get(i)));
    			m.put(String.valueOf(srcArr2.get(i)));
    		}
    	}
    	String jobject = new JSONObject(statParams).toString();
    	if (jsonBuffer == null) {
    		jsonBuffer = new StringBuffer();
    	} else {
    		jsonBuffer.delete(0, jsonBuffer.length());
    	}
    	// drop the closing brace and append the arrays to the same object
    	jsonBuffer = jsonBuffer.append(jobject.substring(0, jobject.length()-1))
    			.append(",")
    			.append("\"n\":")
    			.append(n.toString())
    			.append(",")
    			.append("\"t\":")
    			.append(t.toString())
    			.append(",")
    			.append("\"m\":")
    			.append(m.toString())
    			.append("}");
    	Log.e("jsonObject", "json==" + jsonBuffer.toString());
    	sendPost(url, new RequestParams("j", jsonBuffer.toString()));
	}


    public static void reportAccId(String url) {
        AccountManager accountManager = AccountManager.getInstance(AppUtils.getContext());
        // Sends "0" as accid when offline, the same placeholder the report methods use.
        String accid = accountManager.isOnLine() ? accountManager.getAccid() : "0";
        RequestParams params = new RequestParams();
        params.put("accid", accid);
        sendPostWithParams(url, params, true);
    }
}
