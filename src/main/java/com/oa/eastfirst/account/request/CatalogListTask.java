/*
 * Runnable that delivers the cached flat catalog list to the load task's callback when
 * CatalogLoadTask posts it to the main thread.
 */
package com.oa.eastfirst.account.request;

import java.util.List;

class CatalogListTask implements Runnable {

    final CatalogLoadTask task;

    final List list;

    CatalogListTask(CatalogLoadTask task,List list)
    {
        this.task = task;
        this.list=list;
    }

    @Override public void run() {
            task.callback.OnSucess(list);
    }
}
