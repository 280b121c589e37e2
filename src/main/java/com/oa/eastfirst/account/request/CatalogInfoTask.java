/*
 * Runnable that hands a cached grouped catalog to the load task's callback; CatalogLoadTask posts
 * it to the main thread on a cache hit.
 */
package com.oa.eastfirst.account.request;

import com.oa.eastfirst.domain.SubCatagoryAndCatalogtInfo;

class CatalogInfoTask implements Runnable {

    final CatalogLoadTask task;

    final SubCatagoryAndCatalogtInfo info;

    CatalogInfoTask(CatalogLoadTask task,SubCatagoryAndCatalogtInfo info)
    {
        this.task = task;
        this.info=info;
    }

    @Override public void run() {

                task.callback.OnSucess(info);

    }
}
