package com.oa.eastfirst.account.request;

import org.json.JSONArray;
import org.json.JSONException;

class CatalogParseTask implements Runnable {

    final SubscribeCatalogRequest.SubscribeCatalogHandler callback;

    final JSONArray array;

    CatalogParseTask(SubscribeCatalogRequest.SubscribeCatalogHandler callback,JSONArray array)
    {
        this.callback = callback;
        this.array=array;
    }

    @Override public void run() {
        try {
            // Runs on a pool thread. A JSONException is only printed, so a malformed reply never
            // reaches the callback.
            callback.parseCatalog(array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
