/*
 * Guards the sign request: a click while the panel's signing flag is set returns at once;
 * otherwise it sets the flag and starts the request.
 */
package com.oa.eastfirst.sign;

import android.view.View;

class OnceClickListener implements View.OnClickListener {

    final SignPanel signPanel;

    OnceClickListener(SignPanel panel) {
        this.signPanel = panel;
    }

    @Override
    public void onClick(View view) {
        if (signPanel.signing) {
            return;
        }

        signPanel.signing = true;
        signPanel.startSignRequest();
    }
}
