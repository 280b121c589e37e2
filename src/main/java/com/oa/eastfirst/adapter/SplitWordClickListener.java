/*
 * Click handler for one related word in SearchResultAdapter's word list. It builds an Intent for
 * SubScribtActivity that carries the word, a flag for whether the word is already among the outer
 * adapter's subscribed titles, and both channel lists. It then starts that activity for a result
 * with request code 31.
 */
package com.oa.eastfirst.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.oa.eastfirst.activity.SubScribtActivity;
import com.oa.eastfirst.util.AppUtils;

/**
 * A related word under a subscription channel's header: opens that word as a channel page of its
 * own (SubScribtActivity), with the same channel lists the current page holds.
 */
class SplitWordClickListener implements View.OnClickListener {
    final SearchResultAdapter.SplitWordAdapter adapter;
    final String word;

    SplitWordClickListener(SearchResultAdapter.SplitWordAdapter adapter, String word) {
        this.adapter = adapter;
        this.word = word;
    }

    @Override
    public void onClick(View v) {
        SearchResultAdapter outer = adapter.outer;
        // outer.context is cast to Activity when the screen is started, so the adapter must have
        // been built with an Activity context.
        Intent intent = new Intent(outer.context, SubScribtActivity.class);
        intent.putExtra("key", word);
        // issub is 0 exactly when indexOfTitle reports -1 for the word among the subscribed
        // titles, and 1 otherwise.
        intent.putExtra("issub", AppUtils.indexOfTitle(outer.subscribedTitles, word) != -1 ? 1 : 0);
        intent.putExtra("img", "");
        // Entry 2 is the one that also asks for the word's own related words.
        intent.putExtra("from", 2);
        intent.putExtra("isSearch", 1);
        intent.putExtra("maintype", "");
        Bundle bundle = new Bundle();
        bundle.putSerializable("userChannelList", outer.subscribedTitles);
        bundle.putSerializable("otherChannelList", outer.candidateTitles);
        intent.putExtras(bundle);
        ((Activity) outer.context).startActivityForResult(intent, 31);
    }
}
