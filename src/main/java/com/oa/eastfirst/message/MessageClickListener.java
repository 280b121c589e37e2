/*
 * Single-method interface that MessageInfo.onClick delegates to, passing its Context.
 */
package com.oa.eastfirst.message;

import android.content.Context;

/** What a message does when it is tapped in the message list; true when the tap was handled. */
public interface MessageClickListener {
    boolean onClick(Context context);
}
