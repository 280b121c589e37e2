/*
 * Drives the offline download of a single news item. load() reads the URL from either supported
 * item type, then finishes at once through the listener when the URL is missing or the page file
 * already exists. Otherwise it hands the URL, the image flag and the listener to ArticleLoader.
 * The early results are posted to the main thread, so the listener is always called after load()
 * returns.
 */
package com.oa.eastfirst.util;

import android.content.Context;
import android.text.TextUtils;

import com.common.base.util.DataStore;
import com.oa.eastfirst.account.request.ArticleLoader;
import com.oa.eastfirst.account.request.callback.ResultCallback;
import com.oa.eastfirst.domain.NewsSearchInfo;
import com.oa.eastfirst.domain.TopNewsInfo;

import java.io.File;

/**
 * Offline download of one article (a TopNewsInfo or a search NewsData) through ArticleLoader:
 * the page, its style sheets and, when loadEnabled, its images. An article already saved is
 * reported done at once.
 */
public class NewsLoader {

    private final Context context;
    private final boolean loadEnabled;
    private final Object newsItem;
    private final ResultCallback listener;

    public NewsLoader(Context context, boolean loadEnabled, Object newsItem, ResultCallback listener) {
        this.context = context;
        this.loadEnabled = loadEnabled;
        this.newsItem = newsItem;
        this.listener = listener;
    }

    /**
     * Each call checks again, so calling load() a second time after a successful download reports
     * done without fetching.
     */
    public void load() {
        String url = getUrl(newsItem);
        if (TextUtils.isEmpty(url)) {
            // Posted, so the download chain does not recurse through the callback.
            AppUtils.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError();
                }
            });
            return;
        }
        // The saved page is looked up under AccountUtil.toFileName of the URL, the same name
        // HtmlParser uses for rewritten references.
        File saved = new File(DataStore.getFilePath(AccountUtil.toFileName(url), context));
        if (saved.exists()) {
            AppUtils.post(new Runnable() {
                @Override
                public void run() {
                    listener.OnSucess();
                }
            });
            return;
        }
        // From here the listener's outcome is decided by ArticleLoader. loadEnabled controls
        // whether images are fetched.
        new ArticleLoader().loadArticle(context, url, loadEnabled, listener);
    }

    /**
     * Any other item type, or null, gives null and so leads to onError.
     */
    private static String getUrl(Object item) {
        if (item instanceof TopNewsInfo) {
            return ((TopNewsInfo) item).getUrl();
        }
        if (item instanceof NewsSearchInfo.NewsData) {
            return ((NewsSearchInfo.NewsData) item).getUrl();
        }
        return null;
    }
}
