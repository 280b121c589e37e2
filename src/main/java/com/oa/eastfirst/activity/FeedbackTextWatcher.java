/*
 * Only afterTextChanged acts: it writes the edited text's length into wordCountText, so typing
 * "abc" shows 3 and deleting everything shows 0.
 */
package com.oa.eastfirst.activity;

import android.text.Editable;
import android.text.TextWatcher;

// 意见输入框字数统计
class FeedbackTextWatcher implements TextWatcher {
    final FeedbackActivity activity;

    FeedbackTextWatcher(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // length() counts UTF-16 units, so a character such as an emoji counts as 2.
        activity.wordCountText.setText(String.valueOf(s.length()));
    }
}
