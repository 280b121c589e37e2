/*
 * Overrides dispatchMessage rather than handleMessage, so messages whose what differs from the
 * panel's signedWhat are dropped, and a Runnable posted to this handler is never run.
 */
package com.oa.eastfirst.sign;

import android.os.Handler;
import android.os.Message;

/** Refreshes the sign texts and day backgrounds when the signed message arrives. */
class MessageHandler extends Handler {

    final SignPanel signPanel;

    MessageHandler(SignPanel panel) {
        this.signPanel = panel;
    }

    @Override
    public void dispatchMessage(Message message) {
        if (signPanel.signedWhat == message.what) {
            signPanel.updateSignTexts();
            signPanel.refreshDayBackgrounds();

            // The bonus activity is told the sign finished only when one is attached to the panel.
            if (signPanel.bonusActivity != null) {
                signPanel.bonusActivity.onSignFinished();
            }
        }
    }
}
