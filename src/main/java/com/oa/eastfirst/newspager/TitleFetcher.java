/*
 * Requests the column list over HTTP with the app type id as a query parameter. It stores the raw
 * response content in preferences under the columns URL as key, then posts a WelcomeRedirect
 * carrying that content through AppUtils.post. A null response is only logged, and nothing is
 * stored or posted.
 */
package com.oa.eastfirst.newspager;

import android.util.Log;

import com.oa.eastfirst.config.AppUrls;
import com.oa.eastfirst.net.HttpClientHelper;
import com.oa.eastfirst.util.AppUtils;
import com.oa.eastfirst.util.PrefUtils;

class TitleFetcher implements Runnable {

    final NewsPager pager;

    TitleFetcher(NewsPager pager) {
        this.pager = pager;
    }

    @Override
    public void run() {
        HttpClientHelper.HttpResponse response = HttpClientHelper.request(
                AppUrls.columnsUrl + "?apptypeid=" + AppUrls.appPrefix);

        if (response == null) {
            Log.e("tag", "title--失败");
            return;
        }

        String content = response.getContent();
        // Storing the content comes before the redirect is posted, so the saved copy is already in
        // place when WelcomeRedirect runs.
        PrefUtils.put(pager.mActivity, AppUrls.columnsUrl, content);
        AppUtils.post(new WelcomeRedirect(this, content));
    }
}
