/*
 * Runnable that starts the network fetch of the subscription catalog with a GET. Its handler is
 * bound to the same SubscribeCatalogRequest, so it sees that request's catalogType and
 * cacheLoaded.
 */
package com.oa.eastfirst.account.request;

import com.oa.eastfirst.account.request2.UrlRequest;

class CatalogFetchTask implements Runnable {

    final CatalogLoadTask task;

    CatalogFetchTask(CatalogLoadTask task)
    {
        this.task = task;
    }

    @Override public void run() {
        UrlRequest request = new UrlRequest(task.context, task.url);
        SubscribeCatalogRequest.SubscribeCatalogHandler handler = task.request.new SubscribeCatalogHandler(task.context, task.callback);
        request.get(handler);
    }
}
