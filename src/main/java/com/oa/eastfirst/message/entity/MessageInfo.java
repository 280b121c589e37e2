/*
 * Serializable base that keeps identity, text, read state and target for a message; the click
 * behaviour comes from a bound listener. Java serialization writes every field except the
 * transient listener, so a message read back from storage has no listener until bindEvent is
 * called with one. getUrl and getAction return the same field.
 */
package com.oa.eastfirst.message.entity;

import android.content.Context;

import com.oa.eastfirst.message.MessageClickListener;

import java.io.Serializable;

/**
 * Base of the messages of the message centre. Stored by MessageManager; the click listener is
 * not stored, a loaded message binds its own again through bindEvent.
 */
public abstract class MessageInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String msgId;
    private int taskId;
    /** simple class name of the concrete message */
    private String type;
    private String title;
    private String summary;
    private boolean read;
    /** what the message opens (the url of a system message) */
    private String action;
    private String extra;
    private String time;
    /**
     * Transient, so it is never written to the store and is null after deserialization.
     */
    private transient MessageClickListener messageClickListener;

    public MessageInfo() {
    }

    public MessageInfo(String msgId, int taskId, String type, String title, String summary,
                       boolean read, String action, String extra, String time) {
        this.msgId = msgId;
        this.taskId = taskId;
        this.type = type;
        this.title = title;
        this.summary = summary;
        this.read = read;
        this.action = action;
        this.extra = extra;
        this.time = time;
    }

    public void bindEvent(MessageClickListener messageClickListener) {
        this.messageClickListener = messageClickListener;
    }

    /** Runs the bound click event; false when there is none. */
    public boolean onClick(Context context) {
        // In this class, bindEvent(null) leaves the listener null, so the call returns false. A
        // subclass that overrides bindEvent can set a listener here instead.
        if (messageClickListener == null) {
            // loaded from storage: the subclass binds its own event
            bindEvent(null);
        }
        // Short-circuits: with no listener the result is false and nothing runs.
        return messageClickListener != null && messageClickListener.onClick(context);
    }

    public String getMsgId() {
        return msgId;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public String getAction() {
        return action;
    }

    public String getTime() {
        return time;
    }

    /** The page the message opens. */
    public String getUrl() {
        return action;
    }
}
