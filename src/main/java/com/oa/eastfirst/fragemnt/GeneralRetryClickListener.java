/*
 * Retry tap on the load-more error footer: resets loadState to normal, redraws the footer for that
 * state, then starts fetching the next page again.
 */
package com.oa.eastfirst.fragemnt;

import android.view.View;

class GeneralRetryClickListener implements View.OnClickListener {
    final GeneralNewsFragment fragment;

    GeneralRetryClickListener(GeneralNewsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.loadState = fragment.STATE_NORMAL;
        fragment.updateLoadMoreView(fragment.loadMoreErrorView, fragment.loadMoreContainer);
        fragment.fetchMoreInBackground();
    }
}
