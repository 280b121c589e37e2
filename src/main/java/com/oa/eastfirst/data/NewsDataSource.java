/*
 * Turns TopNewsLoader's callback request into one blocking call. getData picks the paging key and
 * sets the loader up for refresh or next inside a RequestBridge. It then waits up to the bridge's
 * time-out and unwraps the NewsInfo reply into its data list. Every other outcome, including
 * errors and time-outs, becomes null.
 */
package com.oa.eastfirst.data;

import android.content.Context;
import android.text.TextUtils;

import com.oa.eastfirst.account.request.TopNewsLoader;
import com.oa.eastfirst.domain.NewsInfo;
import com.oa.eastfirst.newspager.NewsPager;
import com.oa.eastfirst.util.AppUtils;

/**
 * Network source of one channel's news list (GeneralNewsFragment). Uses TopNewsLoader, which
 * builds the AppUrls.pjsonUrl request and parses the reply, and blocks until it is done, so it
 * must be called on a worker thread.
 */
public class NewsDataSource {

    /** Items asked for by a "next" request. */
    private static final int PAGE_SIZE = 20;

    private final Context context;
    private final String url;
    private final String channelId;

    /**
     * @param host      the news pager hosting the list
     * @param url       the channel's url
     * @param channelId the channel type sent as "type"
     * @param appKey    device id (TopNewsLoader sends BaseApplication.imei, the same value)
     */
    public NewsDataSource(NewsPager host, String url, String channelId, String appKey) {
        Context hostContext = host != null ? host.getHostActivity() : null;
        // Uses the hosting activity's application context, or AppUtils' context when there is no
        // host or activity.
        this.context = hostContext != null ? hostContext.getApplicationContext() : AppUtils.getContext();
        this.url = url;
        this.channelId = channelId;
    }

    public String getType() {
        return channelId;
    }

    /** Same as the four-argument form without a last row key. */
    public Object getData(String rowkey, String action, String appKey) {
        return getData(rowkey, action, null, appKey);
    }

    /**
     * Fetches a page of the channel (two server pages, about 40 items).
     *
     * @param rowkey     "refresh": the newest row key shown ("" for the newest news); "next": the
     *                   row key of the last item shown
     * @param action     "refresh" or "next"
     * @param lastRowkey paging key used for "next" when rowkey is empty
     * @return a List of TopNewsInfo, or null when the request failed
     */
    public Object getData(final String rowkey, final String action, final String lastRowkey, String appKey) {
        final boolean next = "next".equals(action);
        // Example: "next" with rowkey "" and lastRowkey "k9" sends "k9"; "next" with rowkey "k5"
        // sends "k5"; "refresh" with rowkey null sends "". lastRowkey is consulted only for "next"
        // with an empty rowkey.
        final String key = next && TextUtils.isEmpty(rowkey) && lastRowkey != null ? lastRowkey
                : (rowkey == null ? "" : rowkey);
        RequestBridge request = new RequestBridge() {
            @Override
            void start() {
                // The third argument is true for a refresh and false for "next".
                TopNewsLoader loader = new TopNewsLoader(context, channelId, !next, url, this);
                if (next) {
                    loader.buildUrl("next", channelId, key, 2, PAGE_SIZE);
                } else {
                    // A refresh passes 0 where "next" passes PAGE_SIZE.
                    loader.buildUrl("refresh", channelId, key, 1, 0);
                }
                loader.load();
            }
        };
        Object result = request.await();
        // Only a NewsInfo result is unwrapped; null or any other type gives null.
        if (result instanceof NewsInfo) {
            return ((NewsInfo) result).getData();
        }
        return null;
    }
}
