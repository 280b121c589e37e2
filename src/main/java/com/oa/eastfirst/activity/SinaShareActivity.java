/*
 * Lets the user edit and post a Weibo status from values passed in the intent. onCreate fills the
 * editor with title and url, shows the image preview if there is one, and picks which
 * PlatformActionListener will hear about the outcome. When share runs, it shows a progress dialog,
 * authorises through SinaAuthHelper, and posts either text alone or text with the image URL.
 * Failure in authorisation, or a back press, is reported to shareListener under the platform name
 * "SINA". Activity results are forwarded to the helper so SSO can finish.
 */
package com.oa.eastfirst.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dahe.HeNanTouTiao.R;
import cn.sharesdk.customshare.CustomPlatformActionListener;
import cn.sharesdk.customshare.CustomShare;
import cn.sharesdk.customshare.PlatformActionListener;

import com.bumptech.glide.Glide;
import com.oa.eastfirst.base.BaseActivity;
import com.oa.eastfirst.ui.widget.MToast;
import com.oa.eastfirst.ui.widget.WProgressDialog;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.openapi.StatusesAPI;

/**
 * Weibo share editor (extras share_title, share_img, share_url, from: 0 news, 1 invite). The text
 * is posted with the Weibo API; success is reported only from the API's answer
 * (SinaShareRequestListener).
 */
public class SinaShareActivity extends BaseActivity {

    /**
     * Looked up in onCreate; the activity itself never writes to it.
     */
    TextView remainCountText;
    /**
     * Created lazily on the first share call. It may still be null at finish, which is why finish
     * checks it.
     */
    Dialog progressDialog;
    /**
     * Receives onError and onCancel with platform name "SINA"; it is never null after onCreate.
     */
    PlatformActionListener shareListener;

    EditText contentInput;
    String imageUrl;
    /**
     * Holds the SsoHandler between authorize and the forwarded activity result, so there is one
     * helper per screen.
     */
    SinaAuthHelper sinaAuthHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sina_share);
        Intent intent = getIntent();
        String title = intent.getStringExtra("share_title");
        String url = intent.getStringExtra("share_url");
        imageUrl = intent.getStringExtra("share_img");
        // A news share reports to the share sheet's listener; the invite screen has none.
        if (intent.getIntExtra("from", 0) == 0 && CustomShare.curCustomShare != null) {
            shareListener = CustomShare.curCustomShare.platformActionListener;
        } else {
            shareListener = new CustomPlatformActionListener(this, null);
        }
        sinaAuthHelper = new SinaAuthHelper(this);

        ((TextView) findViewById(R.id.text_titlebar_title)).setText(R.string.h8_title_sina_share);
        remainCountText = (TextView) findViewById(R.id.tv_remain_count);
        contentInput = (EditText) findViewById(R.id.et_share_content);
        ImageView preview = (ImageView) findViewById(R.id.iv_share_image);

        // The watcher is attached before the text is prefilled, so it also sees the initial
        // content.
        contentInput.addTextChangedListener(new ShareTextWatcher(this));
        // For example, title "A" with url "u" gives "A u". A null url gives just "A", and both
        // null give an empty editor.
        contentInput.setText((title == null ? "" : title) + (url == null ? "" : " " + url));
        // Puts the cursor after the prefilled text so the user types at the end.
        contentInput.setSelection(contentInput.length());
        // With no image the preview is hidden, and share then posts through update instead of
        // uploadUrlText.
        if (TextUtils.isEmpty(imageUrl)) {
            preview.setVisibility(View.GONE);
        } else {
            Glide.with(this).load(imageUrl).into(preview);
        }
        findViewById(R.id.imgbtn_titlebar_left).setOnClickListener(new SinaShareBackListener(this));
        TextView sendButton = (TextView) findViewById(R.id.text_titlebar_right);
        sendButton.setText(R.string.h8_send);
        sendButton.setVisibility(View.VISIBLE);
        sendButton.setOnClickListener(new SinaShareSubmitListener(this));
    }

    /**
     * Measures the trimmed text in Java chars. For example, 140 passes and 141 is refused with a
     * toast; whitespace-only text counts as empty.
     */
    boolean checkContent() {
        String content = contentInput.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            MToast.showToast(this, "分享内容不能为空", Toast.LENGTH_SHORT);
            return false;
        }
        if (content.length() > 140) {
            MToast.showToast(this, "分享内容不能超过140字", Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    void share() {
        if (progressDialog == null) {
            progressDialog = WProgressDialog.createDialog(this);
        }
        progressDialog.show();
        // The text is read once, before authorisation starts, so edits made during SSO are not
        // what gets posted.
        final String content = contentInput.getText().toString().trim();
        sinaAuthHelper.authorize(new SinaAuthHelper.TokenListener() {
            @Override
            public void onToken(Oauth2AccessToken token) {
                StatusesAPI api = new StatusesAPI(SinaShareActivity.this, SinaAuthHelper.APP_KEY, token);
                // The same SinaShareRequestListener handles both calls, so the result is reported
                // the same way with or without an image.
                if (TextUtils.isEmpty(imageUrl)) {
                    api.update(content, null, null, new SinaShareRequestListener(SinaShareActivity.this));
                } else {
                    api.uploadUrlText(content, imageUrl, null, null, null,
                            new SinaShareRequestListener(SinaShareActivity.this));
                }
            }

            @Override
            public void onFailed(String msg) {
                // Only this failure path dismisses the dialog here; the success path leaves it to
                // the request listener or to finish.
                progressDialog.dismiss();
                MToast.showToast(SinaShareActivity.this, msg, Toast.LENGTH_SHORT);
                shareListener.onError("SINA", 0, null);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Required by SinaAuthHelper: SSO completes only when the result is passed through.
        sinaAuthHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Cancel is reported before the screen closes, so the share sheet's listener hears about
        // an abandoned share.
        shareListener.onCancel("SINA", 0);
        super.onBackPressed();
    }

    @Override
    public void finish() {
        // progressDialog is null if share was never called.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.finish();
        // Applied after super.finish so the close uses the slide-right animation.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
