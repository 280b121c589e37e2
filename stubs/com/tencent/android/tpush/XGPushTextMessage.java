package com.tencent.android.tpush;

// Stand-in for the XG push SDK's pass-through text message.

public class XGPushTextMessage {

    /**
     * Only the text is kept; the SDK's message also carries a title and custom content.
     */
    private final String content;

    public XGPushTextMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
