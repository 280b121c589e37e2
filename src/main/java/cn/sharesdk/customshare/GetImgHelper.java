/*
 * Starts an HTTP GET for a URL through UrlRequest and gives the response to a handler. On success,
 * the handler passes the raw response bytes to the ResultCallback through sendSucessMsg.
 */
package cn.sharesdk.customshare;

import android.content.Context;

import cz.msebera.android.httpclient.Header;

import com.oa.eastfirst.account.request.callback.ResultCallback;
import com.oa.eastfirst.account.request2.MessageResponseHandler;
import com.oa.eastfirst.account.request2.UrlRequest;

public class GetImgHelper {

    public void doDownLoad(Context context, String url, ResultCallback resultCallback) {
        UrlRequest request = new UrlRequest(context, url);

        // The request is asynchronous, so the result reaches resultCallback later through the
        // handler.
        request.get(new DownloadImgResponseHttpHandler(context, url, resultCallback));
    }

    class DownloadImgResponseHttpHandler extends MessageResponseHandler {
        public DownloadImgResponseHttpHandler(Context context, String url, ResultCallback resultCallback) {
            super(context, resultCallback);
            this.url = url;
        }

        String url;

        /**
         * Text responses are ignored; data is delivered only through the binary onSuccess path.
         */
        @Override
        public void onResponse(String response) {
        }

        @Override
        public void onSuccess(final int statusCode, final Header[] headers, final byte[] binaryData) {
            // The superclass runs first, and then the bytes are handed on with sendSucessMsg.
            super.onSuccess(statusCode, headers, binaryData);
            sendSucessMsg(binaryData);
        }

        /**
         * Failure and no-network cases are left entirely to MessageResponseHandler.
         */
        @Override
        public void onFailure(final Throwable error, final String content) {
            super.onFailure(error, content);
        }

        @Override
        public void onNoNetwork() {
            super.onNoNetwork();
        }

    }
}
