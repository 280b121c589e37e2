package com.igexin.sdk;

// Stand-in for the GeTui push SDK's PushManager. There is no GeTui connection: the receipts the
// app sends are kept in sentFeedback ("taskId/messageId/actionId"), as the SDK queues them.

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    /** The receipts sent so far, oldest first. */
    public static final List<String> sentFeedback = Collections.synchronizedList(new ArrayList<String>());

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** Returns whether the receipt was taken: always, the stand-in keeps it. */
    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        sentFeedback.add(taskId + "/" + messageId + "/" + actionId);
        return true;
    }
}
