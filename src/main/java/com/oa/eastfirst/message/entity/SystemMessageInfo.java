/*
 * Message entity for pushed system messages. Its click handler checks connectivity, then opens the
 * message URL in IntegralActivity with the logged-in account name appended as a query parameter.
 * It then marks the message clicked and plays a slide transition. As in the argument-taking
 * constructor, bindEvent discards its argument and binds a fresh SystemMessageEvent.
 */
package com.oa.eastfirst.message.entity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import cn.dahe.HeNanTouTiao.R;

import com.oa.eastfirst.account.request.AccountManager;
import com.oa.eastfirst.activity.IntegralActivity;
import com.oa.eastfirst.message.MessageClickListener;
import com.oa.eastfirst.message.MessageManager;
import com.oa.eastfirst.ui.widget.MToast;
import com.oa.eastfirst.util.NetworkUtil;

/**
 * ================================================
 * 描    述: 推送消息体
 * ================================================
 */
public class SystemMessageInfo extends MessageInfo {

    public SystemMessageInfo() {

    }

    public SystemMessageInfo(String msgId, int taskId, String title, String summary, boolean read, String action, String extra, String time){
        super(msgId, taskId, "SystemMessageInfo", title, summary, read, action, extra, time);
        bindEvent(new SystemMessageEvent());
    }

    @Override
    public void bindEvent(MessageClickListener messageClickListener) {
        super.bindEvent(new SystemMessageEvent());
    }

    class SystemMessageEvent implements MessageClickListener {
        @Override
        public boolean onClick(Context context) {
            //针对对应实体类的点击监听实现，完成上层的回调

            if(!NetworkUtil.isNetworkAvailable(context)){
                MToast.showToast(context, "网络未连接", Toast.LENGTH_SHORT);
                // When offline, a toast is shown and false is returned, and the message is not
                // marked clicked.
                return false;
            }else {
                // With no URL the click counts as handled, but nothing opens and markClicked is
                // skipped because of the early return.
                if(TextUtils.isEmpty(SystemMessageInfo.this.getUrl()))
                    return true;
                Intent intent = new Intent(context, IntegralActivity.class);
                // Stays empty when no user is online, so a URL "page" becomes "page?accountname="
                // with no value.
                String accountName = "";
                if (AccountManager.getInstance(context).isOnLine()) {
                    accountName = AccountManager.getInstance(context).getCurrentLoginInfo(context).getAccount();
                }
                intent.putExtra("url", SystemMessageInfo.this.getUrl()+"?accountname="+accountName);
                context.startActivity(intent);
            }

            // Reached only after the activity has been started, so only clicks that opened a page
            // are recorded.
            MessageManager.getInstance(context).markClicked(SystemMessageInfo.this);
            ((Activity) context).overridePendingTransition(R.anim.slide_in_left,
                    R.anim.slide_out_right);
            return true;
        }
    }
}
