package com.net.http.async.client;

// Stand-in for the app's async HTTP helper library:
// static GET/POST over one shared android-async-http client.

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.oa.eastfirst.account.request.callback.ResponseCallback;

import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

public class HttpClientHelper {

    private static AsyncHttpClient client;

    private static synchronized AsyncHttpClient getClient() {
        if (client == null) {
            client = new AsyncHttpClient() {
                // A context of its own for each request: in the client's shared one, a request may read
                // the connection that a concurrent request has set there and already given back.
                @Override
                protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient httpClient, HttpContext httpContext,
                        HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler,
                        Context context) {
                    return super.newAsyncHttpRequest(httpClient, new BasicHttpContext(httpContext), uriRequest,
                            contentType, responseHandler, context);
                }
            };
        }
        return client;
    }

    public static void get(Context context, String url, RequestParams params, AsyncHttpResponseHandler handler) {
        if (!isOnline(context)) {
            noNetwork(handler);
            return;
        }
        getClient().get(context, url, params, handler);
    }

    public static void post(Context context, String url, RequestParams params, AsyncHttpResponseHandler handler) {
        if (!isOnline(context)) {
            noNetwork(handler);
            return;
        }
        getClient().post(context, url, params, handler);
    }

    /** Offline nothing is sent; a ResponseCallback hears about it through onNoNetwork(). */
    private static void noNetwork(AsyncHttpResponseHandler handler) {
        if (handler instanceof ResponseCallback) {
            ((ResponseCallback) handler).onNoNetwork();
        }
    }

    private static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
