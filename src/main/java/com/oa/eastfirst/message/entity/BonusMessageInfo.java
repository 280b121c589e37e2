/*
 * Message entity for points-mall messages: clicking it marks the message clicked through
 * MessageManager, then opens the mall on a background thread. The argument-taking constructor tags
 * the message "BonusMessageInfo" and binds a click handler. isRlMallClicked makes repeat clicks
 * return early while a mall open is still pending.
 */
package com.oa.eastfirst.message.entity;

import android.content.Context;

import com.oa.eastfirst.config.PointUrls;
import com.oa.eastfirst.message.MessageClickListener;
import com.oa.eastfirst.message.MessageManager;
import com.oa.eastfirst.util.helper.MallUrlBuilder;

/**
 * ================================================
 * 描    述: 积分商城消息体
 * ================================================
 */

public class BonusMessageInfo extends MessageInfo {
    /**
     * Set before the mall thread starts, then replaced by what openMall returns, so repeat clicks
     * are ignored while that value stays true.
     */
    boolean isRlMallClicked ;

    public BonusMessageInfo() {}

    public BonusMessageInfo(String msgId, int taskId, String title, String summary, boolean read, String action, String extra, String time){
        super(msgId, taskId, "BonusMessageInfo", title, summary, read, action, extra, time);
        bindEvent(new BonusMessageEvent());
    }

    @Override
    public void bindEvent(MessageClickListener messageClickListener) {
        // Ignores the listener passed in and always binds a new BonusMessageEvent, so callers
        // cannot substitute another handler.
        super.bindEvent(new BonusMessageEvent());
    }

    class BonusMessageEvent implements MessageClickListener {
        @Override
        public boolean onClick(final Context context) {
            //消息标记为已读
            MessageManager.getInstance(context).markClicked(BonusMessageInfo.this);

            //再调用积分中心接口
            if(isRlMallClicked){
                    //UI防重复点击
                return true;
            }

            // Set on the calling thread before the worker starts, so a second click that arrives
            // before openMall finishes takes the early return above.
            isRlMallClicked = true;
            new Thread(){
                @Override
                public void run() {
                    MallUrlBuilder builder = new MallUrlBuilder(context);
                    isRlMallClicked = builder.openMall(PointUrls.autoLoginUrl);
                }
            }.start();
            // Returns true on every path, including a suppressed repeat click.
            return true;
        }
    }
}
