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
            // Runs on a pool thread. A JSONException reports -2, as other parse errors do.
            callback.parseCatalog(array);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.sendErrorMsg(-2);
        }
    }
}
