/*
 * Builds the invite-friends screen, which shares an invite link and takes an invite code. onCreate
 * applies the day or night theme, turns the app icon into thumbnail bytes and loads the account,
 * then sets up the title bar, share grid, views and listeners, and asks the server for invite
 * info. initShare and initViews read accountInfo, so the account must be loaded before them, and
 * initListeners needs the views that initViews finds. The shareTo* methods all read the shared
 * shareParams and thumbnail, and the helper listener and response-handler classes each receive
 * this activity.
 */
package com.oa.eastfirst.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.Base64;
import android.util.Log;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dahe.HeNanTouTiao.R;
import cn.sharesdk.customshare.Platform;
import cn.sharesdk.customshare.QQShareActivity;
import cn.sharesdk.customshare.ShareParams;
import cn.sharesdk.customshare.ShareToTencent;

import com.loopj.android.http.RequestParams;
import com.net.http.async.client.HttpClientHelper;
import com.oa.eastfirst.config.AppUrls;
import com.oa.eastfirst.config.UcenterUrls;
import com.oa.eastfirst.account.request.AccountManager;
import com.oa.eastfirst.account.thirdplatfom.login.QQLoginActivity;
import com.oa.eastfirst.account.thirdplatfom.login.WeChatLogin;
import com.oa.eastfirst.adapter.PlatformAdapter;
import com.oa.eastfirst.application.BaseApplication;
import com.oa.eastfirst.base.BaseActivity;
import com.oa.eastfirst.domain.AccountInfo;
import com.oa.eastfirst.ui.widget.MToast;
import com.oa.eastfirst.ui.widget.OtherGridView;
import com.oa.eastfirst.ui.widget.WProgressDialog;
import com.oa.eastfirst.util.AccountUtil;
import com.oa.eastfirst.util.AppUtils;
import com.oa.eastfirst.util.ImageLoader;
import com.oa.eastfirst.util.NetworkUtil;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.List;

/**
 * 邀请好友页面：分享邀请链接、填写邀请码
 */
public class InviteFriendActivity extends BaseActivity {

    private ImageView leftButton;
    private TextView titleText;
    private AccountManager accountManager;
    AccountInfo accountInfo;
    LinearLayout codeLayout;
    private LinearLayout h5Layout;
    RelativeLayout inputCodeLayout;
    private TextView myCodeText;
    private TextView rule1Text;
    private TextView rule2Text;
    TextView confirmButton;
    private TextView copyText;
    TextView rewardGetText;
    EditText codeInput;
    WProgressDialog progressDialog;
    private OtherGridView shareGrid;
    private PlatformAdapter shareAdapter;
    ShareParams shareParams;
    /**
     * PNG-free byte copy of the app icon made once in onCreate, sent as the WeChat thumbnail for
     * every WeChat share.
     */
    byte[] thumbnail;
    String cachedText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the inflated layout picks up the day or night
        // styles.
        final int themeId = BaseApplication.isNightMode ?
                R.style.night_invite : R.style.day_invite;
        setTheme(themeId);
        setContentView(R.layout.activity_invite_friend);
        // The bitmap is only needed to produce the byte array; it is recycled right after, so it
        // must not be drawn or read later.
        final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
        thumbnail = ImageLoader.bitmapToBytes(bitmap);
        bitmap.recycle();
        // accountInfo must be loaded here because initShare and initViews both build the invite
        // link and code from its accid.
        accountManager = AccountManager.getInstance(this);
        accountInfo = accountManager.getAccountInfo();
        AppUtils.init(this);
        initTitleBar();
        initShare();
        initViews();
        initListeners();
        requestInviteInfo();
    }

    private void initTitleBar() {
        titleText = (TextView) findViewById(R.id.text_titlebar_title);
        leftButton = (ImageView) findViewById(R.id.imgbtn_titlebar_left);
        titleText.setText(getResources().getString(
                R.string.left_drawer_item_invite));
    }


    private void initShare() {
        final List<Platform> platformList = new ArrayList<Platform>();
        final WeChatLogin wechatLogin = WeChatLogin.getInstance(this);
        // WeChat entries appear only when WeChat is supported, and QQ entries only when QQ single
        // sign-on is supported; Sina and copy-link are always added, so the grid holds 2, 4 or 6
        // items.
        if (wechatLogin.isWeChatSupported()) {
            platformList.add(new Platform(R.id.iv_share_weixinpengyou, "朋友圈", "WechatMoments",
                    R.drawable.weixinpengyou_share));
            platformList.add(new Platform(R.id.iv_share_weixin, "微信好友", "Wechat",
                    R.drawable.weixin_share));
        }
        final Tencent tencent = QQLoginActivity.getTencent(this);
        if (tencent.isSupportSSOLogin(this)) {
            platformList.add(new Platform(R.id.iv_share_qq, "QQ好友", "QQ", R.drawable.qq_share));
            platformList.add(new Platform(R.id.iv_share_qzone, "QQ空间", "QZONE", R.drawable.qzone_share));
        }
        platformList.add(new Platform(R.id.iv_share_sina, "新浪微博", "SINA", R.drawable.sina_share));
        platformList.add(new Platform(R.id.iv_share_clipboard, "复制链接", "COPY", R.drawable.copy_share));
        shareParams = new ShareParams();
        shareParams.setTitle(getString(R.string.invite_share_title));
        // The link is the invitation-code base URL followed by the encoded accid, the same value
        // shown as the user's code in initViews.
        shareParams.setTitleUrl(UcenterUrls.invitationCode + AccountUtil.encodeAccid(accountInfo.getAccid()));
        shareParams.setUrl(UcenterUrls.invitationCode + AccountUtil.encodeAccid(accountInfo.getAccid()));
        shareParams.setText(getString(R.string.invite_share_des));
        shareParams.setImageUrl(AppUrls.iconUrl);
        shareGrid = (OtherGridView) findViewById(R.id.gridview);
        shareAdapter = new PlatformAdapter(this, platformList);
        // With both clients present, 6 items fill two rows of 3; otherwise there are 2 or 4 items,
        // and 4 columns keep them on one row.
        if (wechatLogin.isWeChatSupported() && tencent.isSupportSSOLogin(this)) {
            shareGrid.setNumColumns(3);
        } else {
            shareGrid.setNumColumns(4);
        }
        shareGrid.setAdapter(shareAdapter);
        // The listener gets the same list the adapter shows, so a clicked grid position maps to
        // the same Platform entry.
        final OnItemClickListener itemClickListener = new InviteShareItemClickListener(this, platformList);
        shareGrid.setOnItemClickListener(itemClickListener);
    }

    private void initViews() {
        codeLayout = (LinearLayout) findViewById(R.id.layout_code);
        h5Layout = (LinearLayout) findViewById(R.id.layout_h5);
        inputCodeLayout = (RelativeLayout) findViewById(R.id.layout_input_code);
        myCodeText = (TextView) findViewById(R.id.tv_my_code);
        rule1Text = (TextView) findViewById(R.id.tv_rule1);
        rule2Text = (TextView) findViewById(R.id.tv_rule2);
        confirmButton = (TextView) findViewById(R.id.tv_confirm);
        copyText = (TextView) findViewById(R.id.tv_copy);
        rewardGetText = (TextView) findViewById(R.id.tv_reward_get);
        codeInput = (EditText) findViewById(R.id.et_code);
        // Both reward numbers start as "200" until setRuleText is called again with other values.
        setRuleText("200", "200");
        myCodeText.setText(AccountUtil.encodeAccid(accountInfo.getAccid()));
    }

    /**
     * The first parameter fills rule2 and the second fills rule1. The highlight uses fixed
     * offsets, 11 in rule1 and 14 in rule2, so the formatted resource text must put the number
     * exactly there. For example, num1 "200" is styled over characters 11 to 14. If the text is
     * shorter than the span end, setSpan throws IndexOutOfBoundsException.
     */
    final void setRuleText(final String num2, final String num1) {
        final SpannableString text1 = new SpannableString(String.format(getString(R.string.rule1), num1));
        final SpannableString text2 = new SpannableString(String.format(getString(R.string.rule2), num2));
        // Only the number's style differs between modes; the offsets are the same.
        if (BaseApplication.isNightMode) {
            text1.setSpan(new TextAppearanceSpan(this, R.style.history_night_number),
                    11, 11 + num1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            text2.setSpan(new TextAppearanceSpan(this, R.style.history_night_number),
                    14, 14 + num2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            text1.setSpan(new TextAppearanceSpan(this, R.style.history_day_number),
                    11, 11 + num1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            text2.setSpan(new TextAppearanceSpan(this, R.style.history_day_number),
                    14, 14 + num2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        rule1Text.setText(text1);
        rule2Text.setText(text2);
    }

    private void initListeners() {
        leftButton.setOnClickListener(new InviteBackClickListener(this));
        codeInput.addTextChangedListener(new InviteInputWatcher(this));
        codeInput.setOnEditorActionListener(new InviteEditorActionListener(this));
        confirmButton.setOnClickListener(new InviteCodeSubmitClickListener(this));
        copyText.setOnClickListener(new InviteCopyClickListener(this));
        h5Layout.setOnClickListener(new InviteShareClickListener(this));
    }

    /**
     * Posts the account id to canTypeCodeUrl; InviteBonusResponseHandler receives this activity to
     * act on the reply.
     */
    private void requestInviteInfo() {
        final RequestParams params = new RequestParams();
        params.put("accid", accountInfo.getAccid());
        Log.e("tag", "req==>" + AppUrls.canTypeCodeUrl);
        HttpClientHelper.post(this, AppUrls.canTypeCodeUrl, params, new InviteBonusResponseHandler(this));
    }

    /**
     * The progress dialog is created on the first submit and reused after that. It is shown before
     * the request goes out, and the reply goes to InviteSubmitResponseHandler with this activity.
     */
    public void submitInviteCode(final String code) {
        if (progressDialog == null) {
            progressDialog = WProgressDialog.createDialog(this);
        }
        progressDialog.show();
        final RequestParams params = new RequestParams();
        params.put("accid", accountInfo.getAccid());
        params.put("code", code);
        // The device IMEI is sent together with the account id and the entered code.
        params.put("imei", AppUtils.getImei(this));
        HttpClientHelper.post(this, AppUrls.invitationTypeUrl, params, new InviteSubmitResponseHandler(this));
    }

    @SuppressLint("NewApi")
    final void openHtml(final String html64) {
        // The argument is Base64-encoded HTML. It is decoded with the default flags and charset,
        // then passed as the "html" extra to IntegralActivity.
        final String html = new String(Base64.decode(html64.getBytes(), Base64.DEFAULT));
        final Intent intent = new Intent(this, IntegralActivity.class);
        intent.putExtra("url", "url");
        intent.putExtra("html", html);
        startActivity(intent);
        // Slide-in from the right, reversed by onBackPressed's slide-in from the left.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * A platformId of 0 sends to a WeChat chat session, and any other value sends to Timeline
     * (Moments). The transaction is the current time in milliseconds, which tags each request
     * separately. The send goes through the static WeChatLogin.api. Without a network connection,
     * only a toast is shown.
     */
    void shareToWeChat(final int platformId) {
        if (NetworkUtil.isNetworkAvailable(this)) {
            final WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = shareParams.getUrl();
            final WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = shareParams.getTitle();
            msg.description = shareParams.getText();
            msg.thumbData = thumbnail;
            final SendMessageToWX.Req req = new SendMessageToWX.Req();
            // Two shares in the same millisecond would get the same transaction string.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            if (platformId != 0) {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            }
            WeChatLogin.api.sendReq(req);
            MToast.showToast(this, "分享操作正在后台进行", Toast.LENGTH_LONG, false);
        } else {
            MToast.showToast(this, "网络连接不良", Toast.LENGTH_LONG);
        }
    }

    /**
     * Packs shareParams into a QQ Bundle and hands it to QQShareActivity. shareToQZone below
     * differs only in using the QZone packing.
     */
    final void shareToQQ() {
        if (NetworkUtil.isNetworkAvailable(this)) {
            final Intent intent = new Intent();
            final Bundle params = new ShareToTencent(this).packQQParams(shareParams);
            intent.putExtras(params);
            intent.setClass(this, QQShareActivity.class);
            startActivity(intent);
            MToast.showToast(this, "分享操作正在后台进行", Toast.LENGTH_LONG, false);
        } else {
            MToast.showToast(this, "网络连接不良", Toast.LENGTH_LONG);
        }
    }

    final void shareToQZone() {
        if (NetworkUtil.isNetworkAvailable(this)) {
            final Intent intent = new Intent();
            final Bundle params = new ShareToTencent(this).packQZoneParams(shareParams);
            intent.putExtras(params);
            intent.setClass(this, QQShareActivity.class);
            startActivity(intent);
            MToast.showToast(this, "分享操作正在后台进行", Toast.LENGTH_LONG, false);
        } else {
            MToast.showToast(this, "网络连接不良", Toast.LENGTH_LONG);
        }
    }

    /**
     * Sina receives the description text as "share_title", plus the icon URL, the link and from=1.
     * Unlike the other share paths, it shows no background-progress toast on success.
     */
    final void shareToSina() {
        if (NetworkUtil.isNetworkAvailable(this)) {
            final Intent intent = new Intent();
            intent.putExtra("share_title", shareParams.getText());
            intent.putExtra("share_img", shareParams.getImageUrl());
            intent.putExtra("share_url", shareParams.getUrl());
            intent.putExtra("from", 1);
            intent.setClass(this, SinaShareActivity.class);
            startActivity(intent);
        } else {
            MToast.showToast(this, "网络连接不良", Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse of the forward slide used when opening pages from here.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

}
