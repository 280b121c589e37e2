/*
 * One-method callback; the Object argument is untyped, so implementers must cast it.
 */
package com.oa.eastfirst.view;

import android.view.View;

/**
 * Click callback that also hands over the item behind the clicked view.
 */
public interface OnClickListener {
    void onClick(View v, Object result);
}
