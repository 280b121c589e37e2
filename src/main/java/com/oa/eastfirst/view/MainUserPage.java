/*
 * Builds the "Mine" tab as a LinearLayout that inflates its layout into itself, wires every
 * clickable row to one onClick and paints day or night colours. The hosting activity calls init to
 * hand over the news tab's channel lists. It calls updateView to refresh the login card, unread
 * badge and invite row from AccountManager, MessageManager and prefs, and updateNightView after a
 * theme change. Clicks start screens through open, or through openLogin with REQUEST_LOGIN when
 * the action needs an account.
 */
package com.oa.eastfirst.view;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dahe.HeNanTouTiao.R;

import com.oa.eastfirst.account.request.AccountManager;
import com.oa.eastfirst.activity.DownloadActivity;
import com.oa.eastfirst.activity.FavoritesActivity;
import com.oa.eastfirst.activity.FeedbackActivity;
import com.oa.eastfirst.activity.HistoryReadActivity;
import com.oa.eastfirst.activity.InviteFriendActivity;
import com.oa.eastfirst.activity.LoginActivity;
import com.oa.eastfirst.activity.MessageListActivity;
import com.oa.eastfirst.activity.MineBonusActivity;
import com.oa.eastfirst.activity.SettingActivity;
import com.oa.eastfirst.activity.TaskCenterActivity;
import com.oa.eastfirst.activity.UserCenterActivity;
import com.oa.eastfirst.application.BaseApplication;
import com.oa.eastfirst.config.AppUrls;
import com.oa.eastfirst.domain.LoginInfo;
import com.oa.eastfirst.domain.TitleInfo;
import com.oa.eastfirst.message.MessageManager;
import com.oa.eastfirst.util.AppUtils;
import com.oa.eastfirst.util.PrefUtils;

import java.util.ArrayList;

/**
 * The "Mine" tab: the login card (avatar, name, points) and the entries to favourites, history,
 * messages, task centre, invite friends, offline download, settings and feedback.
 */
public class MainUserPage extends LinearLayout implements View.OnClickListener {
    /** MainActivity re-inits the current tab for this request code. */
    static final int REQUEST_LOGIN = 10;
    /**
     * Every row registered for clicks; each id must exist in layout_main_user_page, or
     * findViewById returns null and the constructor fails.
     */
    static final int[] ROW_IDS = {R.id.rl_mine_favorite, R.id.rl_mine_history, R.id.rl_mine_message,
            R.id.rl_mine_task, R.id.rl_mine_invite, R.id.rl_mine_download, R.id.rl_mine_setting,
            R.id.rl_mine_feedback};
    /**
     * The row labels recoloured by updateNightView; they are listed in the same order as ROW_IDS,
     * though the code never pairs the two arrays by index.
     */
    static final int[] ROW_TEXT_IDS = {R.id.tv_mine_favorite, R.id.tv_mine_history, R.id.tv_mine_message,
            R.id.tv_mine_task, R.id.tv_mine_invite, R.id.tv_mine_download, R.id.tv_mine_setting,
            R.id.tv_mine_feedback};

    private Activity activity;
    /**
     * Stays null until init runs; before that, the download screen receives a null list.
     */
    private ArrayList<TitleInfo> userChannels;
    private View rootView;
    private ImageView avatarImage;
    private TextView nameText, pointsText, messageCountText;

    public MainUserPage(Activity activity) {
        super(activity);
        this.activity = activity;
        // attachToRoot true makes this view the layout's parent, so the findViewById calls below
        // search the inflated children.
        LayoutInflater.from(activity).inflate(R.layout.layout_main_user_page, this, true);
        rootView = findViewById(R.id.ll_mine_root);
        avatarImage = (ImageView) findViewById(R.id.iv_mine_avatar);
        nameText = (TextView) findViewById(R.id.tv_mine_name);
        pointsText = (TextView) findViewById(R.id.tv_mine_points);
        messageCountText = (TextView) findViewById(R.id.tv_mine_message_count);
        findViewById(R.id.rl_mine_header).setOnClickListener(this);
        pointsText.setOnClickListener(this);
        for (int id : ROW_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        // Applied once here, so the first draw already uses the current theme.
        updateNightView();
    }

    /** The channel lists of the news tab (the offline download offers the user's channels). */
    public void init(ArrayList<TitleInfo> userChannels, ArrayList<TitleInfo> otherChannels) {
        // The list is kept as given, not copied, so later changes made by the news tab reach the
        // download screen.
        this.userChannels = userChannels;
    }

    /** Login card, points, unread messages and the invite entry. */
    public void updateView() {
        AccountManager accountManager = AccountManager.getInstance(activity);
        // Offline counts as logged out, even when login info is stored.
        LoginInfo info = accountManager.isOnLine() ? accountManager.getCurrentLoginInfo(activity) : null;
        if (info != null) {
            nameText.setText(info.getNickname());
            pointsText.setVisibility(View.VISIBLE);
            // The bonus is formatted into the h8_mine_points string; the points text is only
            // visible, and so only clickable, while logged in.
            pointsText.setText(activity.getString(R.string.h8_mine_points, info.getBonus()));
            accountManager.loadHeadIcon(avatarImage, info);
        } else {
            nameText.setText(R.string.h8_mine_login);
            pointsText.setVisibility(View.GONE);
            // Replaces any avatar left over from a previous login.
            avatarImage.setImageResource(R.drawable.headicon_default);
        }
        int unread = MessageManager.getInstance(activity).getUnreadCount();
        messageCountText.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        // The count is set even while hidden, so the badge is current when it next appears.
        messageCountText.setText(String.valueOf(unread));
        // Both must hold: AppUrls.debugEnabled and the "invite_friends" pref, which defaults to
        // false, so the row is hidden unless both are set.
        boolean showInvite = AppUrls.debugEnabled && PrefUtils.getBoolean(activity, "invite_friends", false);
        findViewById(R.id.rl_mine_invite).setVisibility(showInvite ? View.VISIBLE : View.GONE);
    }

    public void updateNightView() {
        // Read once per call; the background, header and row labels change, while the name, points
        // and badge keep their colours.
        boolean night = BaseApplication.isNightMode;
        rootView.setBackgroundResource(night ? R.color.bg_news_night : R.color.bg_news_day);
        findViewById(R.id.rl_mine_header).setBackgroundResource(night ? R.color.main_red_night : R.color.main_red_day);
        int textColor = AppUtils.getColor(night ? R.color.h8_text_night : R.color.h8_text_day);
        for (int id : ROW_TEXT_IDS) {
            ((TextView) findViewById(id)).setTextColor(textColor);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Read once per click, so every branch sees the login state at the moment of the tap.
        boolean online = AccountManager.getInstance(activity).isOnLine();
        if (id == R.id.rl_mine_header) {
            if (online) {
                open(new Intent(activity, UserCenterActivity.class));
            } else {
                openLogin();
            }
        } else if (id == R.id.tv_mine_points) {
            // No login check here; this relies on the points text being hidden while logged out.
            open(new Intent(activity, MineBonusActivity.class));
        } else if (id == R.id.rl_mine_favorite) {
            open(new Intent(activity, FavoritesActivity.class));
        } else if (id == R.id.rl_mine_history) {
            open(new Intent(activity, HistoryReadActivity.class));
        } else if (id == R.id.rl_mine_message) {
            open(new Intent(activity, MessageListActivity.class));
        } else if (id == R.id.rl_mine_task) {
            open(new Intent(activity, TaskCenterActivity.class));
        } else if (id == R.id.rl_mine_invite) {
            // The invite screen works on the account id.
            if (online) {
                open(new Intent(activity, InviteFriendActivity.class));
            } else {
                openLogin();
            }
        } else if (id == R.id.rl_mine_download) {
            Intent intent = new Intent(activity, DownloadActivity.class);
            // Carries the user channels handed over by init, so the download screen can offer
            // them.
            intent.putExtra("userChannelList", userChannels);
            open(intent);
        } else if (id == R.id.rl_mine_setting) {
            open(new Intent(activity, SettingActivity.class));
        } else if (id == R.id.rl_mine_feedback) {
            open(new Intent(activity, FeedbackActivity.class));
        }
    }

    private void openLogin() {
        // The result comes back to the hosting activity's onActivityResult under REQUEST_LOGIN.
        activity.startActivityForResult(new Intent(activity, LoginActivity.class), REQUEST_LOGIN);
        // overridePendingTransition must directly follow the start call for the slide to apply to
        // this transition.
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void open(Intent intent) {
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
