package com.igexin.sdk;

// Stand-in for the GeTui push SDK's PushManager. There is no GeTui connection, so no feedback
// is ever sent.

import android.content.Context;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** Returns whether the receipt was sent: always false here, nothing is connected. */
    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        return false;
    }
}
