/*
 * Collects share content in a ShareParams through its setters, shows a ShareDialog (show) or
 * ShareInviteDialog (showShare) with itself as the click listener, and handles each button in
 * onClick. A platform click reports the button name, passes a platform key to shareComplete
 * through postLog2Server, then starts the share: QQ and QZone through QQShareActivity, Sina
 * through SinaShareActivity, WeChat through a SendMessageToWX request on WeChatLogin.api, and the
 * clipboard buttons directly. The static isShareing is set true once a share is handed off and
 * cleared by CustomPlatformActionListener. The setters must run before a click, because the share
 * methods read shareParams at that point.
 */
package cn.sharesdk.customshare;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.dahe.HeNanTouTiao.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.oa.eastfirst.config.AppUrls;
import com.oa.eastfirst.account.thirdplatfom.login.WeChatLogin;
import com.oa.eastfirst.activity.SinaShareActivity;
import com.oa.eastfirst.dialog.ShareInviteDialog;
import com.oa.eastfirst.ui.widget.MToast;
import com.oa.eastfirst.util.AppUtils;
import com.oa.eastfirst.util.ImageLoader;
import com.oa.eastfirst.util.NetworkUtil;
import com.oa.eastfirst.util.StringUtil;
import com.oa.eastfirst.util.helper.ReportHelper;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

public class CustomShare implements View.OnClickListener {
    /**
     * Replaced by every constructor call, so it refers to the most recently built instance.
     */
    public static CustomShare curCustomShare;
    Context context;
    ShareDialog shareDialog;
    ShareInviteDialog shareInviteDialog;
    ShareParams shareParams;
    public String platformName = "";
    public PlatformActionListener platformActionListener;
    public ShareCompleteImpl shareComplete;
    /**
     * Set true by each share method once the share has been handed off, not when it finishes;
     * CustomPlatformActionListener sets it back to false on complete, cancel or error.
     */
    public static boolean isShareing = false;
    private String imageUrl;
    private String accid;
    byte[] thumb;
    private static final int THUMB_SIZE = 150;
    /**
     * Button name passed to ReportHelper.report on each platform click; it is the constructor's
     * type argument.
     */
    private String btnname;

    public void hidenQZoneShare() {
    }


    /**
     * The context must be an Activity: it is cast here for WeChatLogin.init and later for
     * ShareToTencent, so any other Context throws ClassCastException.
     */
    public CustomShare(Context context, String type, ShareCompleteImpl shareComplete) {
        this.context = context;
        this.shareParams = new ShareParams();
        this.shareComplete = shareComplete;
        this.btnname = type;
        platformActionListener = new CustomPlatformActionListener(context,
                shareComplete);
        WeChatLogin.init((Activity) context);
        curCustomShare = this;

        // Decodes the app icon once; after bitmapToBytes only the byte array thumb is kept, and
        // the bitmap is recycled right away.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.icon);

        thumb = ImageLoader.bitmapToBytes(bitmap);

        bitmap.recycle();
    }

    /**
     * Every flag that is true shows that platform's button, as the callers pass them (installed = true).
     */
    public void show(boolean qzone, boolean qq, boolean weixin,
                     boolean weixinZone, boolean sina, boolean clippboard) {
        ShareDialog.Builder builder = new ShareDialog.Builder(context);
        builder.setOnClickListener(this);
        if (!qzone)
            builder.hidenQZone();
        if (!qq)
            builder.hidenQQ();
        if (!weixin)
            builder.hidenWX();
        if (!weixinZone)
            builder.hidenWXZ();
        if (!sina)
            builder.hidenSina();
        if (!clippboard)
            builder.hidenClip();
        // Kept in shareDialog so that onClick can dismiss it after any click.
        shareDialog = builder.create();
        shareDialog.show();
    }

    /**
     *
     * @param qzone 是否显示空间
     * @param qq   是否显示qq
     * @param weixin   是否显示微信
     * @param weixinZone  是否显示微信朋友圈
     * @param sina 是否显示新浪
     * @param clippboard  是否显示剪贴板
     * @param accid
     */
    public void showShare(boolean qzone, boolean qq, boolean weixin,
                          boolean weixinZone, boolean sina, boolean clippboard, String accid) {
        // Saved for the tv_copy case in onClick, which builds the invite text from it.
        this.accid = accid;
        ShareInviteDialog.Builder builderInvite = new ShareInviteDialog.Builder(context);
        builderInvite.setOnClickListener(this);
        if (!qzone)
            builderInvite.hidenQZone();
        if (!qq)
            builderInvite.hidenQQ();
        if (!weixin)
            builderInvite.hidenWX();
        if (!weixinZone)
            builderInvite.hidenWXZ();
        if (!sina)
            builderInvite.hidenSina();
        if (!clippboard)
            builderInvite.hidenClip();
        shareInviteDialog = builderInvite.create();
        shareInviteDialog.show();
    }


    public void setTitle(String title) {
        shareParams.setTitle(title);
    }

    public void setTitleUrl(String url) {
        shareParams.setTitleUrl(url);
    }

    public void setText(String text) {
        shareParams.setText(text);
    }

    public void setImageUrl(String imageUrl) {
        shareParams.setImageUrl(imageUrl);
    }

    public void setImagePath(String imagePath) {
        shareParams.setImagePath(imagePath);
    }

    public void setUrl(String url) {
        shareParams.setUrl(url);
    }

    public void setDefaultShareType() {
        shareParams.setShareType(4);
    }

    public void setFrom(int from) {
        shareParams.setFrom(from);
    }

    /**
     * Forwards the platform key to shareComplete when one is set; an empty or null type is passed
     * as null, as the clipboard case does. It runs before the share starts, so it reports the
     * attempt and not the outcome.
     */
    private void postLog2Server(String type) {
        if (shareComplete != null) {
            if (TextUtils.isEmpty(type)) {
                shareComplete.onComplete(null);
            } else {
                shareComplete.onComplete(type);
            }
        }

    }

    @Override
    @SuppressLint("NewApi")
    public void onClick(View v) {
        // Each platform case reports, calls postLog2Server and then starts the share; after the
        // switch, any dialog that exists is dismissed, including for ids that have no case.
        switch (v.getId()) {
            case R.id.tv_copy:
                ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the invite text built for the accid that showShare stored.
                clipboardManager.setPrimaryClip(ClipData.newPlainText("text", StringUtil.getInviteText(accid)));
                AppUtils.showToast("复制成功");
                break;

            case R.id.iv_share_sina:
                ReportHelper.report(btnname, "sina");
                postLog2Server("SINA");
                showShareSina();
                break;
            case R.id.iv_share_weixinpengyou:
                //微信朋友圈分享
                ReportHelper.report(btnname, "weChatZone");
                postLog2Server("WechatMoments");
                imageUrl = shareParams.getImagePath();
                if (TextUtils.isEmpty(imageUrl)) {
                    downLoadImage(null, 1);
                } else {
                    if (!imageUrl.contains("filesDir:///")) {
                        downLoadImage(imageUrl, 1);
                    } else {
                        showShareWechat(1, "");
                    }
                }
                // Set after the share call, which can return before Glide delivers the image.
                platformName = "WechatMoments";

                break;
            case R.id.iv_share_weixin:
                //微信好友分享
                ReportHelper.report(btnname, "weChat");
                postLog2Server("Wechat");
                // Same image choice as the moments case, with type 0 for a chat session.
                imageUrl = shareParams.getImagePath();
                if (TextUtils.isEmpty(imageUrl)) {
                    downLoadImage(null, 0);
                } else {
                    if (!imageUrl.contains("filesDir:///")) {
                        downLoadImage(imageUrl, 0);
                    } else {
                        showShareWechat(0, "");
                    }
                }

                platformName = "Wechat";
                break;
            case R.id.iv_share_qq:
                //qq分享
                ReportHelper.report(btnname, "QQ");
                postLog2Server("QQ");
                showShareQQ();
                break;
            case R.id.iv_share_qzone:
                ReportHelper.report(btnname, "QQZone");
                postLog2Server("QZONE");

                showShareQZone();
                break;
            case R.id.iv_share_clipboard:
                // Builds and copies the share text itself; unlike tv_copy, it does not use accid.
                copyToClipboard();
                postLog2Server(null);
                MToast.showToast(context, "复制成功", Toast.LENGTH_SHORT, false);

                break;

        }
        // Both dialogs are checked because either show or showShare may have created the one on
        // screen.
        if (shareDialog != null)
            shareDialog.dismiss();
        if (shareInviteDialog != null) {
            shareInviteDialog.dismiss();
        }
    }

    /***
     * 添加内容到粘贴板
     */
    @SuppressLint("NewApi")
    private void copyToClipboard() {
        // The clip text is the app name, the share text between 【 and 】, a newline, then the title
        // URL; string concatenation turns any null part into the text "null".
        String copyValue = "";
        if (this.shareComplete == null) {
            copyValue = AppUrls.appName + "【" + shareParams.getText()
                    + "】" + "\n" + shareParams.getTitleUrl();
        } else {
            copyValue = AppUrls.appName + "【" + shareParams.getText() + "】" + "\n" + shareParams.getTitleUrl();
        }

        // A failure while reaching the clipboard is caught, printed and shown as a toast, so the
        // click does not throw.
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("simple text", copyValue);
                cmb.setPrimaryClip(clipData);

            } else {
                ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(copyValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
            MToast.showToast(context, "拷贝失败", Toast.LENGTH_SHORT);
        }
    }

    private void showShareQQ() {
        // Without a network connection only a toast is shown, and isShareing keeps its value.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            MToast.showToast(context, "网络连接不良", Toast.LENGTH_SHORT, false);
        } else {
            Intent intent = new Intent();
            // QQShareActivity reads the int "type" from this bundle to run a QQ share (0) or a
            // QZone share (any other value), so the packing method decides which one starts.
            intent.putExtras(new ShareToTencent((Activity) context)
                    .packQQParams(this.shareParams));
            intent.setClass(context, QQShareActivity.class);
            context.startActivity(intent);
            // Set as soon as the activity is launched; the listener in QQShareActivity clears it
            // when Tencent reports back.
            isShareing = true;
            MToast.showToast(context, "分享操作正在后台进行", Toast.LENGTH_SHORT, false);
        }
    }

    private void showShareQZone() {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            MToast.showToast(context, "网络连接不良", Toast.LENGTH_SHORT, false);
        } else {
            Intent intent = new Intent();
            intent.putExtras(new ShareToTencent((Activity) context)
                    .packQZoneParams(this.shareParams));
            intent.setClass(context, QQShareActivity.class);
            context.startActivity(intent);
            isShareing = true;
            MToast.showToast(context, "分享操作正在后台进行", Toast.LENGTH_SHORT, false);
        }
    }

    /**
     * Bitmap overload, reached from downLoadImage with the downloaded bitmap or null. The share
     * text fills both the title and the description, and a null bitmap sends the message without a
     * thumbnail.
     */
    private void showShareWechat(int type, Bitmap bmp) {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            MToast.showToast(context, "网络连接不良", Toast.LENGTH_SHORT, false);
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = shareParams.getUrl();
            WXMediaMessage msg = new WXMediaMessage(webpage);

            msg.title = shareParams.getText();
            msg.description = shareParams.getText();

            if (bmp != null) {
                msg.setThumbImage(bmp);
            }

            Log.e("tag", "share=======>");
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds, as text, serves as the request's transaction id.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            // Type 0 sends to a chat session; any other value, such as 1 from the moments button,
            // posts to the timeline.
            req.scene = type == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

            WeChatLogin.api.sendReq(req);
            isShareing = true;
        }
    }

    private void showShareWechat(int type, String bmp) {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            MToast.showToast(context, "网络连接不良", Toast.LENGTH_SHORT, false);
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = shareParams.getUrl();
            WXMediaMessage msg = new WXMediaMessage(webpage);

            msg.title = shareParams.getTitle();
            Log.e("title", "title==>" + msg.title);
            msg.description = shareParams.getText();

            msg.thumbData = thumb;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = type == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

            WeChatLogin.api.sendReq(req);
            isShareing = true;
        }
    }

    private void showShareSina() {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            MToast.showToast(context, "网络连接不良", Toast.LENGTH_SHORT, false);
        } else {
            //shareToSinaWeibo
            Intent intent = new Intent();
            // SinaShareActivity receives the share text (not the title), the image URL, the page
            // URL and the from value as extras.
            intent.putExtra("share_title", shareParams.getText());
            intent.putExtra("share_img", shareParams.getImageUrl());
            intent.putExtra("share_url", shareParams.getUrl());
            intent.putExtra("from", shareParams.getFrom());
            intent.setClass(context, SinaShareActivity.class);
            context.startActivity(intent);
            isShareing = true;
        }

    }

    private void downLoadImage(final String url, final int type) {
        // The network check and the background toast come before any loading; with no URL, the
        // share goes out at once without a thumbnail.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            MToast.showToast(context, "网络连接不良", Toast.LENGTH_SHORT, false);
        } else {
            MToast.showToast(context, "分享操作正在后台进行", Toast.LENGTH_SHORT, false);
            if (TextUtils.isEmpty(url)) {
                showShareWechat(type, (Bitmap) null);
            } else {
                // Glide delivers a bitmap for a 100 by 100 target; onResourceReady hands it to
                // showShareWechat on the UI thread through AppUtils.runOnUiThread.
                Glide.with(context).load(url).asBitmap().into(new SimpleTarget<Bitmap>(100, 100) {
                    @Override
                    public void onResourceReady(final Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
                        Log.e("tag", "bmp===>" + bitmap.getHeight() + " " + bitmap.getWidth());
                        AppUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showShareWechat(type, bitmap);
                            }
                        });
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        // Shared without the thumbnail, as with no image URL.
                        showShareWechat(type, (Bitmap) null);
                    }

                });
            }
        }
    }
}
