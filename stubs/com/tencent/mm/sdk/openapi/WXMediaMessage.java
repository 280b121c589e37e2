package com.tencent.mm.sdk.openapi;

// Stand-in for the old WeChat SDK's media message.

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WXMediaMessage {

    /** Payload types a message can carry. */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;

    /**
     * Drops the media object; the SDK keeps it in the mediaObject field.
     */
    public WXMediaMessage(IMediaObject mediaObject) {
    }

    /** Compresses the bitmap (JPEG, quality 85) into thumbData. */
    public final void setThumbImage(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        thumbData = out.toByteArray();
    }
}
