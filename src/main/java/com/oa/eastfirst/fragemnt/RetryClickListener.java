/*
 * Retry handler for the load-more error text. It sets the footer state to normal before redrawing,
 * so the loading row shows and the error text hides, then queues another LoadMoreTask.
 */
package com.oa.eastfirst.fragemnt;

import android.view.View;

class RetryClickListener implements View.OnClickListener {
   final SubscribeNewsFragment fragment;

   RetryClickListener(SubscribeNewsFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onClick(View v) {
      fragment.loadMoreState = fragment.loadMoreStateNormal;
      fragment.updateLoadMoreView(fragment.loadMoreErrorView, fragment.loadMoreLayout);
      fragment.requestLoadMore();
   }
}
