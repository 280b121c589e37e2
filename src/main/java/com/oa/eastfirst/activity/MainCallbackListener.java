/*
 * NewsPagerListener that holds a MainActivity reference and declares no methods of its own.
 */
package com.oa.eastfirst.activity;

import com.oa.eastfirst.newspager.NewsPager.NewsPagerListener;

class MainCallbackListener implements NewsPagerListener {
    final MainActivity activity;

    MainCallbackListener(MainActivity activity) {
        this.activity = activity;
    }
}
