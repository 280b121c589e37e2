/*
 * Runs on a pool thread, first tries the catalog cache in DataStore, then starts the network
 * fetch. Mode 0 reads the flat list under sub_catalog, and any other mode reads the grouped info
 * under sub_catagory. A hit marks the request as cacheLoaded and posts the data to the main
 * thread. The fetch task is posted after that in every case.
 */
package com.oa.eastfirst.account.request;

import android.content.Context;

import com.common.base.util.DataStore;
import com.oa.eastfirst.account.request.callback.ResultCallback;
import com.oa.eastfirst.domain.SubCatagoryAndCatalogtInfo;
import com.oa.eastfirst.domain.SubscribtCatalogInfo;
import com.oa.eastfirst.util.AppUtils;

import java.util.List;

class CatalogLoadTask implements Runnable {
    final  SubscribeCatalogRequest request;
    final  int   mode;
    final  Context context;
    final  ResultCallback callback;
    final  String url;
    CatalogLoadTask(SubscribeCatalogRequest request,int mode ,Context mContext, ResultCallback callback, String url) {
        this.request=request;
        this.mode=mode;
        this.context = mContext;
        this.callback=callback;
        this.url = url;
    }

    @Override public void run() {

        if(mode==0){
            final List<SubscribtCatalogInfo> localCatalogs = (List<SubscribtCatalogInfo>) DataStore.get(context, "data", "sub_catalog");
            // Any non-null list passes this check, so an empty cached list is still delivered and
            // still sets cacheLoaded.
            if(localCatalogs!=null&&localCatalogs.size()>=0){
                request.cacheLoaded = true;

                AppUtils.runOnMainThread(new CatalogListTask(this,localCatalogs));
            }

        }else{
            SubCatagoryAndCatalogtInfo subCatagoryAndCatalogtInfo = (SubCatagoryAndCatalogtInfo) DataStore.get(context, "data", "sub_catagory");
            if(subCatagoryAndCatalogtInfo!=null){
                request.cacheLoaded = true;
                AppUtils.runOnMainThread(new CatalogInfoTask(this,subCatagoryAndCatalogtInfo));
            }
        }
        AppUtils.runOnMainThread(new CatalogFetchTask(this));
    }
}
