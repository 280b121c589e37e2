/*
 * Shows and edits the signed-in user's profile and bound logins. onCreate wires each row to a
 * listener, hides the profile block when the extra type is 1, and sends an offline user to
 * LoginActivity before any LoginInfo is read. startBindActivity starts a bind for each login type.
 * Results come back through onActivityResult (phone, QQ), the Sina helper's BindCallback, or
 * update codes 8, -8 and 3, and they lead to refreshBindings. Saving, unbinding and the Sina bind
 * show the one shared progressDialog and hand it to a DialogCallback subclass. A successful bind
 * also fetches new-user points and posts the bonus notice to the main thread.
 */
package com.oa.eastfirst.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.dahe.HeNanTouTiao.R;

import com.loopj.android.http.RequestParams;
import com.net.http.async.client.HttpClientHelper;
import com.oa.eastfirst.account.request.AccountUnbinder;
import com.oa.eastfirst.account.request.AccountManager;
import com.oa.eastfirst.account.request.NewUserPointsFetcher;
import com.oa.eastfirst.account.request.UserInfoUpdater;
import com.oa.eastfirst.account.request2.DialogCallback;
import com.oa.eastfirst.account.thirdplatfom.login.QQLoginActivity;
import com.oa.eastfirst.account.thirdplatfom.login.WeChatLogin;
import com.oa.eastfirst.base.BaseActivity;
import com.oa.eastfirst.config.AppUrls;
import com.oa.eastfirst.dialog.ConfirmDialog;
import com.oa.eastfirst.domain.LoginInfo;
import com.oa.eastfirst.ui.widget.MToast;
import com.oa.eastfirst.ui.widget.WProgressDialog;
import com.oa.eastfirst.util.AppUtils;

import java.util.Map;

/**
 * 个人中心: nickname, gender, invite code, bound accounts (phone / QQ / WeChat / Weibo) and
 * logout. Extra type = 1 (from the settings) shows only the account binding part.
 */
public class UserCenterActivity extends BaseActivity {
    /**
     * Request codes for startActivityForResult, equal to usertypes 1 and 3 in startBindActivity;
     * onActivityResult counts only these two as binds that end with a result.
     */
    static final int REQUEST_BIND_PHONE = 1;
    static final int REQUEST_BIND_QQ = 3;

    /**
     * Gender code from LoginInfo.getSex: 1 selects radio_boy, 2 selects radio_girl, and anything
     * else leaves the group unchecked; saveUserInfo sends whatever value is held when it runs.
     */
    int gender;
    ImageView headIcon;
    /**
     * Set by refreshBindings from keys 3, 4 and 5 of the account map; each stays null when the
     * account has no such login.
     */
    LoginInfo qqLoginInfo, wechatLoginInfo, sinaLoginInfo;

    EditText nicknameInput, inviteCodeInput;
    RadioGroup genderGroup;
    TextView phoneBindText, qqBindText, wechatBindText, sinaBindText;
    /**
     * Trimmed nickname captured by collectForm; isFormValid and saveUserInfo read only this field,
     * so collectForm must run before them.
     */
    String nickname;
    /**
     * One progress dialog shared by save, unbind and the Sina bind; each shows it and passes it on
     * to its callback.
     */
    Dialog progressDialog;
    /**
     * Created in onCreate because onActivityResult forwards every result to it and usertype 5
     * binds through it.
     */
    SinaAuthHelper sinaAuthHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center);
        progressDialog = WProgressDialog.createDialog(this);
        sinaAuthHelper = new SinaAuthHelper(this);

        headIcon = (ImageView) findViewById(R.id.iv_user_head);
        nicknameInput = (EditText) findViewById(R.id.et_nickname);
        inviteCodeInput = (EditText) findViewById(R.id.et_invite_code);
        genderGroup = (RadioGroup) findViewById(R.id.rg_gender);
        phoneBindText = (TextView) findViewById(R.id.tv_bind_phone);
        qqBindText = (TextView) findViewById(R.id.tv_bind_qq);
        wechatBindText = (TextView) findViewById(R.id.tv_bind_wechat);
        sinaBindText = (TextView) findViewById(R.id.tv_bind_sina);
        TextView title = (TextView) findViewById(R.id.text_titlebar_title);
        TextView saveButton = (TextView) findViewById(R.id.text_titlebar_right);

        findViewById(R.id.imgbtn_titlebar_left).setOnClickListener(new UserCenterBackClickListener(this));
        saveButton.setOnClickListener(new UserCenterSaveClickListener(this));
        findViewById(R.id.ll_user_content).setOnClickListener(new EmptyClickListener(this));
        findViewById(R.id.rl_bind_phone).setOnClickListener(new BindPhoneClickListener(this));
        findViewById(R.id.rl_bind_qq).setOnClickListener(new QqBindClickListener(this));
        findViewById(R.id.rl_bind_wechat).setOnClickListener(new WeChatBindClickListener(this));
        findViewById(R.id.rl_bind_sina).setOnClickListener(new SinaBindClickListener(this));
        findViewById(R.id.tv_invite_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitInviteCode();
            }
        });
        findViewById(R.id.btn_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toast and finish run right after logout returns; the screen closes whatever
                // the logout does.
                AccountManager.getInstance(UserCenterActivity.this).logout(UserCenterActivity.this);
                MToast.showToast(UserCenterActivity.this, "已退出登录", Toast.LENGTH_SHORT);
                finish();
            }
        });

        // Type 1 (account binding only) hides the profile block and the save button; any other
        // value, including the default 0, shows the full user center with save.
        if (getIntent().getIntExtra("type", 0) == 1) {
            title.setText(R.string.h8_title_account_bind);
            findViewById(R.id.ll_profile).setVisibility(View.GONE);
            saveButton.setVisibility(View.GONE);
        } else {
            title.setText(R.string.h8_title_user_center);
            saveButton.setText(R.string.h8_save);
            saveButton.setVisibility(View.VISIBLE);
        }

        AccountManager accountManager = AccountManager.getInstance(this);
        // Runs before any LoginInfo is read: an offline user is sent to LoginActivity and this
        // screen closes, so the profile fields are filled only for an online user.
        if (!accountManager.isOnLine()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        LoginInfo info = accountManager.getCurrentLoginInfo(this);
        gender = info.getSex();
        nicknameInput.setText(info.getNickname());
        // Maps gender to a radio, e.g. 0 gives -1, which clears the selection; the listener is set
        // afterwards, so this initial check never reaches GenderCheckedListener.
        genderGroup.check(gender == 1 ? R.id.radio_boy : gender == 2 ? R.id.radio_girl : -1);
        genderGroup.setOnCheckedChangeListener(new GenderCheckedListener(this));
        accountManager.loadHeadIcon(headIcon, info);
        refreshBindings();
    }

    /** Reads the bound logins of the account and shows their state. */
    void refreshBindings() {
        AccountManager accountManager = AccountManager.getInstance(this);
        // Without account info the method returns at once, and the rows keep whatever text they
        // already show.
        if (accountManager.getAccountInfo() == null) {
            return;
        }
        // Keys are usertype codes: 1 phone, 3 QQ, 4 WeChat, 5 Weibo, the same codes
        // startBindActivity takes.
        Map<Integer, LoginInfo> map = accountManager.getAccountMap(this);
        LoginInfo phoneInfo = map.get(1);
        qqLoginInfo = map.get(3);
        wechatLoginInfo = map.get(4);
        sinaLoginInfo = map.get(5);
        // The phone row shows the number itself when one is bound; the other rows show only bound
        // or unbound.
        phoneBindText.setText(phoneInfo != null && !TextUtils.isEmpty(phoneInfo.getAccount())
                ? phoneInfo.getAccount() : getString(R.string.h8_unbound));
        qqBindText.setText(bindState(qqLoginInfo));
        wechatBindText.setText(bindState(wechatLoginInfo));
        sinaBindText.setText(bindState(sinaLoginInfo));
    }

    private int bindState(LoginInfo info) {
        // A login counts as bound only when present and isBinding() is true; a null entry reads as
        // unbound.
        return info != null && info.isBinding() ? R.string.h8_bound : R.string.h8_unbound;
    }

    void collectForm() {
        // Trimming means a nickname of only spaces becomes empty and fails isFormValid.
        nickname = nicknameInput.getText().toString().trim();
    }

    boolean isFormValid() {
        if (TextUtils.isEmpty(nickname)) {
            MToast.showToast(this, "昵称不能为空", Toast.LENGTH_SHORT);
            return false;
        }
        // Counts UTF-16 chars: 16 Chinese characters pass, 17 fail.
        if (nickname.length() > 16) {
            MToast.showToast(this, "昵称不能超过16个字", Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    void saveUserInfo() {
        progressDialog.show();
        // Sends accid, the gender field and the collected nickname as they are now; SaveCallback
        // gets the dialog just shown.
        new UserInfoUpdater().updateUserInfo(this, AccountManager.getInstance(this).getAccid(), gender, nickname,
                new SaveCallback(this, progressDialog));
    }

    /** usertype 1 phone (SMS bind screen), 3 QQ, 4 WeChat, 5 Weibo. */
    void startBindActivity(int usertype) {
        switch (usertype) {
            case 1:
                // The phone bind is refused once the phone login has a non-empty account;
                // otherwise SmsVerifyActivity opens with type 2 and reports back as
                // REQUEST_BIND_PHONE.
                LoginInfo phoneInfo = AccountManager.getInstance(this).getLoginInfo(1);
                if (phoneInfo != null && !TextUtils.isEmpty(phoneInfo.getAccount())) {
                    MToast.showToast(this, "已绑定手机号码", Toast.LENGTH_SHORT);
                    return;
                }
                Intent intent = new Intent(this, SmsVerifyActivity.class);
                intent.putExtra("type", 2);
                startActivityForResult(intent, REQUEST_BIND_PHONE);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case 3:
                Intent qqIntent = new Intent(this, QQLoginActivity.class);
                // Operation 8 makes QQLoginActivity bind; its RESULT_OK comes back as
                // REQUEST_BIND_QQ and leads to onBound.
                qqIntent.putExtra("operation", 8);
                startActivityForResult(qqIntent, REQUEST_BIND_QQ);
                break;
            case 4:
                // The bound account arrives through AccountManager (notify 8), see update().
                if (!WeChatLogin.getInstance(this).login(8)) {
                    // Only a false return from login(8) is reported here; nothing is retried.
                    MToast.showToast(this, "微信绑定失败", Toast.LENGTH_SHORT);
                }
                break;
            case 5:
                // The dialog is shown before the Sina request starts; BindCallback receives it and
                // calls onBound on success.
                progressDialog.show();
                sinaAuthHelper.loginOrBind(AccountManager.getInstance(this).getAccid(),
                        new BindCallback(this, progressDialog));
                break;
            default:
                break;
        }
    }

    void showUnbindDialog(LoginInfo loginInfo, String reportKey) {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage("确定要解除绑定吗？");
        dialog.setConfirmText("解绑");
        dialog.setCancelText("取消");
        // UnbindLoginCallback gets reportKey, the login and the dialog; nothing is unbound until
        // the user confirms.
        dialog.setOnConfirmListener(new UnbindLoginCallback(this, reportKey, loginInfo, dialog));
        dialog.show();
    }

    void unbindAccount(LoginInfo loginInfo) {
        progressDialog.show();
        // Unbinds by the account and platform of the given LoginInfo; UnbindCallback only toasts,
        // and refreshing the rows is left to update.
        new AccountUnbinder().unbindAccount(this, AccountManager.getInstance(this).getAccid(),
                loginInfo.getAccount(), loginInfo.getPlatform(), new UnbindCallback(this, progressDialog));
    }

    void submitInviteCode() {
        String code = inviteCodeInput.getText().toString().trim();
        // An empty or all-space code stops here without a request.
        if (TextUtils.isEmpty(code)) {
            MToast.showToast(this, "请填写有效的邀请码", Toast.LENGTH_SHORT);
            return;
        }
        RequestParams params = new RequestParams();
        params.put("accid", AccountManager.getInstance(this).getAccid());
        params.put("code", code);
        params.put("imei", AppUtils.getImei(this));
        // The reply goes to InviteCodeResponseHandler rather than to a DialogCallback, so no
        // progress dialog is shown for it.
        HttpClientHelper.post(this, AppUrls.invitationTypeUrl, params, new InviteCodeResponseHandler(this));
    }

    /** A login was bound: refresh the rows and ask for the new-user points. */
    void onBound() {
        MToast.showToast(this, "绑定成功", Toast.LENGTH_SHORT);
        refreshBindings();
        // The points fetch gets the application context, and its callback carries no dialog.
        new NewUserPointsFetcher().fetchNewUserPoints(getApplicationContext(), new NewUserPointsCallback(getApplicationContext()));
    }

    @Override
    protected void update(Object o) {
        super.update(o);
        // Expects every notification object to be an Integer code.
        int code = (Integer) o;
        // 8 bound, -8 unbound, 3 profile saved
        if (code == 8 || code == -8 || code == 3) {
            refreshBindings();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the Sina helper first, whatever its request code, so the helper
        // also sees its own authorization result.
        sinaAuthHelper.onActivityResult(requestCode, resultCode, data);
        // Phone and QQ binds complete here only on RESULT_OK; a cancelled screen changes nothing.
        if ((requestCode == REQUEST_BIND_PHONE || requestCode == REQUEST_BIND_QQ) && resultCode == RESULT_OK) {
            onBound();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Shows the success toast, then leaves the rest to DialogCallback.OnSucess.
     */
    class SaveCallback extends DialogCallback {
        SaveCallback(Context context, Dialog dialog) {
            super(context, dialog);
        }

        @Override
        public boolean OnSucess() {
            MToast.showToast(UserCenterActivity.this, "保存成功", Toast.LENGTH_SHORT);
            return super.OnSucess();
        }
    }

    /**
     * Used only by the Sina bind: success runs onBound before the base handling.
     */
    class BindCallback extends DialogCallback {
        BindCallback(Context context, Dialog dialog) {
            super(context, dialog);
        }

        @Override
        public boolean OnSucess() {
            onBound();
            return super.OnSucess();
        }
    }

    class UnbindCallback extends DialogCallback {
        UnbindCallback(Context context, Dialog dialog) {
            super(context, dialog);
        }

        @Override
        public boolean OnSucess() {
            MToast.showToast(UserCenterActivity.this, "解绑成功", Toast.LENGTH_SHORT);
            return super.OnSucess();
        }
    }

    /**
     * Receives the new-user points (NewUserPointsFetcher) after a binding and raises the bonus notice
     * (notify 7) through NewUserPointsNotifyRunnable.
     */
    class NewUserPointsCallback extends DialogCallback {
        /**
         * No dialog: the points fetch runs with none shown.
         */
        NewUserPointsCallback(Context context) {
            super(context, null);
        }

        @Override
        public boolean OnSucess(Object point) {
            // Stores the points as text, e.g. 50 becomes "50" and a null value becomes "null".
            AccountManager.getInstance(context).newUserPoints = String.valueOf(point);
            // Posting to the main looper runs the notice on the UI thread, whatever thread
            // delivered the points.
            new Handler(Looper.getMainLooper()).post(new NewUserPointsNotifyRunnable(this));
            return super.OnSucess(point);
        }
    }
}
