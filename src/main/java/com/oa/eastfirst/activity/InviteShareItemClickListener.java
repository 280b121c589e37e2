/*
 * Item click handler for the invite share grid that maps the clicked Platform's id to a share
 * action on the activity. The list position indexes the platforms list, so that list must be in
 * the same order as the grid's items.
 */
package com.oa.eastfirst.activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import cn.dahe.HeNanTouTiao.R;
import cn.sharesdk.customshare.Platform;

import com.oa.eastfirst.util.AppUtils;

import java.util.List;

class InviteShareItemClickListener implements AdapterView.OnItemClickListener {
    final InviteFriendActivity activity;
    final List platforms;

    InviteShareItemClickListener(InviteFriendActivity activity, List platforms) {
        this.activity = activity;
        this.platforms = platforms;
    }

    @SuppressLint("NewApi")
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Platform platform = (Platform) platforms.get(position);
        // The two WeChat ids share one method and differ only by its argument: 0 for
        // iv_share_weixin and 1 for iv_share_weixinpengyou. An id not listed here does nothing.
        switch (platform.getId()) {
            case R.id.iv_share_weixin:
                activity.shareToWeChat(0);
                break;
            case R.id.iv_share_weixinpengyou:
                activity.shareToWeChat(1);
                break;
            case R.id.iv_share_qq:
                activity.shareToQQ();
                break;
            case R.id.iv_share_qzone:
                activity.shareToQZone();
                break;
            case R.id.iv_share_sina:
                activity.shareToSina();
                break;
            case R.id.iv_share_clipboard:
                ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // The clipboard entry is the title URL from the activity's shareParams, labelled
                // "text".
                cmb.setPrimaryClip(ClipData.newPlainText("text", activity.shareParams.getTitleUrl()));
                AppUtils.showToast("复制成功");
                break;
        }
    }
}
