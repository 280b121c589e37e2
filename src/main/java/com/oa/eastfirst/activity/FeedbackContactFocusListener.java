/*
 * Focus handler: contactLayout is selected while the watched view has focus and unselected once it
 * loses it, so the layout's look follows focus.
 */
package com.oa.eastfirst.activity;

import android.view.View;

// 联系方式输入框获得焦点时高亮其所在的布局
class FeedbackContactFocusListener implements View.OnFocusChangeListener {
    final FeedbackActivity activity;

    FeedbackContactFocusListener(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        activity.contactLayout.setSelected(hasFocus);
    }
}
