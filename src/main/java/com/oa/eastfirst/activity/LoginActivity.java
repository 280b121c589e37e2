/*
 * Signs the user in and closes with RESULT_OK once an account is online. onCreate records whether
 * an account was already online, builds the progress dialog and Sina helper, wires the inputs and
 * buttons, then prefills the last phone login. The phone path runs validateInput, which fills
 * phone and password, before submitLogin, whose callback finishes the screen. QQ results come back
 * through onActivityResult, Weibo through ThirdPartyLoginCallback and WeChat through update(); all
 * of them, and onResume after an SMS screen, end in finishLoggedIn.
 */
package com.oa.eastfirst.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.dahe.HeNanTouTiao.R;

import com.oa.eastfirst.account.request.AccountManager;
import com.oa.eastfirst.account.request.LoginRequest;
import com.oa.eastfirst.account.request.NewUserPointsFetcher;
import com.oa.eastfirst.account.request2.DialogCallback;
import com.oa.eastfirst.account.thirdplatfom.login.QQLoginActivity;
import com.oa.eastfirst.account.thirdplatfom.login.WeChatLogin;
import com.oa.eastfirst.base.BaseActivity;
import com.oa.eastfirst.dialog.LoginConfirmDialog;
import com.oa.eastfirst.domain.LoginInfo;
import com.oa.eastfirst.ui.widget.MToast;
import com.oa.eastfirst.ui.widget.WProgressDialog;

/**
 * 登录: phone + password, QQ / WeChat / Weibo, links to SMS register and forgotten password.
 * Finishes with RESULT_OK once an account is online.
 */
public class LoginActivity extends BaseActivity {
    /**
     * Used by both startActivityForResult and onActivityResult to pick out the QQ result.
     */
    static final int REQUEST_QQ_LOGIN = 3;

    EditText phoneInput;
    PasswordField passwordInput;
    CheckBox rememberCheckBox;
    /**
     * Passed to LoginRequest.login unchanged; fillSavedLogin ticks the box but never writes this
     * field itself.
     */
    boolean rememberPassword;
    /** Set by WechatLoginClickListener: the WeChat result arrives as an account notification. */
    boolean thirdPartyLogin;
    /**
     * The "from" extra, null when absent, forwarded to SmsVerifyActivity when a phone number is
     * bound.
     */
    String fromPage;

    /**
     * Both are set only by validateInput, so submitLogin must run after a successful
     * validateInput.
     */
    String phone;
    String password;
    /**
     * Taken once in onCreate; onResume closes the screen only when this was false.
     */
    boolean wasOnline;
    /**
     * Stays null until a new third-party account is offered binding and is never reset, so once
     * set onResume stops closing the screen.
     */
    LoginConfirmDialog confirmDialog;
    Dialog progressDialog;
    SinaAuthHelper sinaAuthHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ((TextView) findViewById(R.id.text_titlebar_title)).setText(R.string.h8_title_login);
        fromPage = getIntent().getStringExtra("from");
        // Read before any login could start, so it reflects the state on entry.
        wasOnline = AccountManager.getInstance(this).isOnLine();
        progressDialog = WProgressDialog.createDialog(this);
        sinaAuthHelper = new SinaAuthHelper(this);

        phoneInput = (EditText) findViewById(R.id.et_login_phone);
        passwordInput = new PasswordField((EditText) findViewById(R.id.et_login_password),
                (CheckBox) findViewById(R.id.cb_show_password));
        rememberCheckBox = (CheckBox) findViewById(R.id.cb_remember_password);

        findViewById(R.id.imgbtn_titlebar_left).setOnClickListener(new LoginBackClickListener(this));
        phoneInput.addTextChangedListener(new LoginPhoneWatcher(this));
        rememberCheckBox.setOnCheckedChangeListener(new RememberPasswordCheckListener(this));
        findViewById(R.id.btn_login).setOnClickListener(new LoginSubmitClickListener(this));
        findViewById(R.id.tv_sms_login).setOnClickListener(new SmsLoginClickListener(this));
        findViewById(R.id.tv_register).setOnClickListener(new SmsRegisterClickListener(this));
        findViewById(R.id.iv_login_qq).setOnClickListener(new QqLoginClickListener(this));
        findViewById(R.id.iv_login_wechat).setOnClickListener(new WechatLoginClickListener(this));
        findViewById(R.id.iv_login_sina).setOnClickListener(new SinaLoginClickListener(this));

        // Runs after the views are bound, since it writes into them.
        fillSavedLogin();
    }

    /** Pre-fills the last phone account, and its password when it was remembered. */
    private void fillSavedLogin() {
        LoginInfo info = AccountManager.getInstance(this).getLoginInfo(1);
        // No saved info or an empty account leaves both boxes blank.
        if (info == null || TextUtils.isEmpty(info.getAccount())) {
            return;
        }
        phoneInput.setText(info.getAccount());
        // Puts the cursor after the prefilled number.
        phoneInput.setSelection(info.getAccount().length());
        // The password is restored only when it was saved with the remember flag and is not empty;
        // then the box is ticked too.
        if (info.isRemPwd() && !TextUtils.isEmpty(info.getPassword())) {
            passwordInput.setPassword(info.getPassword());
            rememberCheckBox.setChecked(true);
        }
    }

    void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        // Does nothing when no view has focus.
        if (imm != null && focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    boolean validateInput() {
        // The phone is trimmed, while the password is taken as typed, spaces included.
        phone = phoneInput.getText().toString().trim();
        password = passwordInput.getPassword();
        if (TextUtils.isEmpty(phone)) {
            MToast.showToast(this, "请输入手机号码", Toast.LENGTH_SHORT);
            return false;
        }
        // Exactly eleven digits starting with 1: "10000000000" passes, ten digits or a leading "+"
        // fail.
        if (!phone.matches("1\\d{10}")) {
            MToast.showToast(this, "请输入正确的手机号码", Toast.LENGTH_SHORT);
            return false;
        }
        if (TextUtils.isEmpty(password)) {
            MToast.showToast(this, "请输入密码", Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    void submitLogin() {
        // Shown before the request and handed to PhoneLoginCallback along with it.
        progressDialog.show();
        new LoginRequest().login(this, phone, password, rememberPassword,
                new PhoneLoginCallback(this, progressDialog));
    }

    /** usertype 3 QQ, 4 WeChat, 5 Weibo; the caller has checked the network. */
    void loginByType(int usertype) {
        switch (usertype) {
            case 3:
                // QQ must support SSO on this device; the result returns to onActivityResult under
                // REQUEST_QQ_LOGIN.
                if (!QQLoginActivity.getInstance(this).isSupportSSOLogin(this)) {
                    MToast.showToast(this, "本机未安装QQ，无法登录", Toast.LENGTH_SHORT);
                    return;
                }
                Intent intent = new Intent(this, QQLoginActivity.class);
                intent.putExtra("operation", 0);
                startActivityForResult(intent, REQUEST_QQ_LOGIN);
                break;
            case 4:
                if (!WeChatLogin.getInstance(this).isSupported()) {
                    MToast.showToast(this, "本机未安装微信，无法登录", Toast.LENGTH_SHORT);
                    return;
                }
                // The account arrives through AccountManager (notify 0), see update().
                if (!WeChatLogin.getInstance(this).login(0)) {
                    MToast.showToast(this, "微信登录失败", Toast.LENGTH_SHORT);
                }
                break;
            case 5:
                // Weibo shows the progress dialog, which ThirdPartyLoginCallback receives.
                progressDialog.show();
                sinaAuthHelper.loginOrBind(null, new ThirdPartyLoginCallback(this, progressDialog));
                break;
            // Any other type does nothing.
            default:
                break;
        }
    }

    /** A third-party account was just created: offer to bind a phone number. */
    void onThirdPartyRegistered(boolean newAccount) {
        // An existing account closes the screen straight away.
        if (!newAccount) {
            finishLoggedIn();
            return;
        }
        // Given the application context and a static callback, so the points fetch holds no
        // reference to this screen.
        new NewUserPointsFetcher().fetchNewUserPoints(getApplicationContext(), new LoginDataCallback(getApplicationContext()));
        confirmDialog = new LoginConfirmDialog(this);
        confirmDialog.setMessage("登录成功，是否绑定手机号码？");
        confirmDialog.setOnConfirmListener(new LoginResultListener(this));
        confirmDialog.show();
    }

    /** Confirm dialog: bind a phone number now. */
    void confirmLogin() {
        Intent intent = new Intent(this, SmsVerifyActivity.class);
        // The verify screen is started before this one finishes, so it takes this screen's place
        // for the user.
        intent.putExtra("type", 2);
        intent.putExtra("from", fromPage);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finishLoggedIn();
    }

    /** Confirm dialog: skip binding. */
    void cancelLogin() {
        finishLoggedIn();
    }

    void finishLoggedIn() {
        // Dismissed before finish so its window is not left on a finishing activity.
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        // Every login path ends here, so the caller always gets RESULT_OK on success.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void update(Object o) {
        super.update(o);
        // The notification must be an Integer; any other object throws here.
        int code = (Integer) o;
        // A WeChat login completes outside this screen and arrives as notify 0.
        if (code == 0 && thirdPartyLogin && AccountManager.getInstance(this).isOnLine() && !isFinishing()) {
            finishLoggedIn();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from an SMS login / register (SmsVerifyActivity) that left an online account.
        if (!wasOnline && confirmDialog == null && AccountManager.getInstance(this).isOnLine()) {
            finishLoggedIn();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Sina helper sees every result first, whatever its code.
        sinaAuthHelper.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_QQ_LOGIN && resultCode == RESULT_OK) {
            // A missing intent or any isregister other than 1 counts as an existing account.
            onThirdPartyRegistered(data != null && data.getIntExtra("isregister", 0) == 1);
        }
    }

    @Override
    public void onBackPressed() {
        // Called before super so the focused view still exists.
        hideKeyboard();
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Phone box. LoginPhoneWatcher clears it again once it is empty; setting an empty text on an
     * empty box is skipped so that the watcher does not call itself without end.
     */
    public static class PhoneEditText extends EditText {
        public PhoneEditText(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void setText(CharSequence text, BufferType type) {
            // Example: with the box empty, setText("") returns here and no TextWatcher is told of
            // a change.
            if (TextUtils.isEmpty(text) && length() == 0) {
                return;
            }
            super.setText(text, type);
        }
    }

    /** Password box with a show / hide switch. */
    static class PasswordField {
        final EditText editText;

        PasswordField(EditText editText, CheckBox showToggle) {
            this.editText = editText;
            showToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checked shows the text, unchecked masks it.
                    PasswordField.this.editText.setTransformationMethod(isChecked
                            ? HideReturnsTransformationMethod.getInstance()
                            : PasswordTransformationMethod.getInstance());
                    // Puts the cursor back at the end after the switch.
                    PasswordField.this.editText.setSelection(PasswordField.this.editText.length());
                }
            });
        }

        void setPassword(String password) {
            // Only fills the box; the show toggle and the remember box are left untouched.
            editText.setText(password);
        }

        String getPassword() {
            return editText.getText().toString();
        }
    }

    /**
     * Inner, so OnSucess can call finishLoggedIn on this screen; it shows the toast and finishes
     * before the parent's OnSucess runs.
     */
    class PhoneLoginCallback extends DialogCallback {
        PhoneLoginCallback(Context context, Dialog dialog) {
            super(context, dialog);
        }

        @Override
        public boolean OnSucess() {
            MToast.showToast(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT);
            finishLoggedIn();
            return super.OnSucess();
        }
    }

    class ThirdPartyLoginCallback extends DialogCallback {
        ThirdPartyLoginCallback(Context context, Dialog dialog) {
            super(context, dialog);
        }

        /** ThirdPartyRegister hands back isregister (1 = the account was just created). */
        @Override
        public boolean OnSucess(Object isregister) {
            // Any value that is not the Integer 1, null included, takes the existing-account path.
            onThirdPartyRegistered(isregister instanceof Integer && (Integer) isregister == 1);
            return super.OnSucess(isregister);
        }
    }

    /**
     * Receives the new-user points (NewUserPointsFetcher) and raises the register-bonus notice
     * (notify 7) through LoginBonusRunnable.
     */
    public static class LoginDataCallback extends DialogCallback {
        public LoginDataCallback(Context context) {
            // Built with a context only and no dialog.
            super(context, null);
        }

        @Override
        public boolean OnSucess(Object point) {
            // String.valueOf turns a null point into "null".
            AccountManager.getInstance(context).newUserPoints = String.valueOf(point);
            // Posted to the main looper, so LoginBonusRunnable runs on the main thread whatever
            // thread calls OnSucess.
            new Handler(Looper.getMainLooper()).post(new LoginBonusRunnable(this));
            return super.OnSucess(point);
        }
    }
}
