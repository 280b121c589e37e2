/*
 * Wraps NewsSearcher's callback-based search in a blocking call. fetchNews derives the paging
 * keys, starts the search inside a RequestBridge and waits for it. A NewsSearchInfo result is
 * returned as is and anything else becomes null. A reply with no items becomes an empty result, so
 * callers can tell "no more" from failure.
 */
package com.oa.eastfirst.data;

import android.content.Context;

import com.oa.eastfirst.account.request.NewsSearcher;
import com.oa.eastfirst.domain.NewsSearchInfo;
import com.oa.eastfirst.domain.NewsSearchInfo.NewsData;
import com.oa.eastfirst.newspager.NewsPager;
import com.oa.eastfirst.util.AppUtils;

import java.util.ArrayList;

/**
 * Network source of a keyword channel's news (SubscribeNewsFragment): a search for the channel
 * name through NewsSearcher (AppUrls.appSearchUrl, two pages per call), paged by the reply's
 * stkey / lastcol / splitwordsarr. Blocking, for worker threads.
 */
public class NewsDataFetcher {

    private final Context context;

    public NewsDataFetcher(NewsPager host) {
        Context hostContext = host != null ? host.getHostActivity() : null;
        // Uses the hosting activity's application context, or AppUtils' context when there is no
        // host or activity.
        this.context = hostContext != null ? hostContext.getApplicationContext() : AppUtils.getContext();
    }

    /**
     * @param action        "refresh" (from the start) or "next" (after the given paging keys)
     * @param channelCode   product channel code (the search request sends its own channel params)
     * @param titleName     the keyword: the channel's name
     * @param url           the channel's url
     * @return the results; empty when the server has no (more) results; null when the request
     * failed
     */
    public NewsSearchInfo fetchNews(String action, String channelCode, final String titleName,
                                    String stkey, String lastcol, String splitwordsarr, String url) {
        // Without a keyword nothing is sent, and the caller gets the same null as for a failure.
        if (titleName == null) {
            return null;
        }
        final boolean next = "next".equals(action);
        // A refresh always sends empty keys, whatever was passed, so it restarts from the first
        // page. "next" uses the given keys, with null read as "".
        final String st = next && stkey != null ? stkey : "";
        final String col = next && lastcol != null ? lastcol : "";
        final String words = next && splitwordsarr != null ? splitwordsarr : "";
        RequestBridge request = new RequestBridge() {
            @Override
            void start() {
                new NewsSearcher().search(context, titleName, st, col, words, "", this);
            }

            @Override
            Object errorResult() {
                // The server answered with no items: an empty result at the same paging keys.
                return emptyPage ? new NewsSearchInfo(words, st, col, new ArrayList<String>(),
                        new ArrayList<NewsData>()) : null;
            }
        };
        Object result = request.await();
        return result instanceof NewsSearchInfo ? (NewsSearchInfo) result : null;
    }
}
