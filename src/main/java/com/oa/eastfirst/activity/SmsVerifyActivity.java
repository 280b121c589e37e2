/*
 * Runs one SMS-code flow chosen by the "type" extra: register, start a password reset, or bind a
 * phone to the logged-in account. Click listeners call readPhone and readCode to copy the inputs
 * into phone and code. requestRegisterStatus asks the server whether that number is registered and
 * caches the answer with the number it belongs to. A code is sent only when canSendCode allows it
 * for the screen type, and a successful send starts a 60-second resend countdown. submit then
 * branches by type. Every server reply comes back through a DialogCallback subclass that shares
 * the one progress dialog, shows the result, and finishes the screen on success.
 */
package com.oa.eastfirst.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.dahe.HeNanTouTiao.R;

import com.oa.eastfirst.account.request.AccountManager;
import com.oa.eastfirst.account.request.LoginRequest;
import com.oa.eastfirst.account.request.PhoneRegisterCheck;
import com.oa.eastfirst.account.request.PhoneRegisterCheck.RegisterStatus;
import com.oa.eastfirst.account.request.RegisterTask;
import com.oa.eastfirst.account.request.NewUserPointsFetcher;
import com.oa.eastfirst.account.request.SmsCodeSender;
import com.oa.eastfirst.account.request.SmsVerifier;
import com.oa.eastfirst.account.request.PhoneBindRequest;
import com.oa.eastfirst.account.request2.DialogCallback;
import com.oa.eastfirst.base.BaseActivity;
import com.oa.eastfirst.ui.widget.MToast;
import com.oa.eastfirst.ui.widget.WProgressDialog;

/**
 * SMS code screen. verifyType: 0 register, 1 forgotten password (then ResetPasswordActivity),
 * 2 / 8 bind a phone number to the online account.
 */
public class SmsVerifyActivity extends BaseActivity {

    /**
     * Null means unknown. It is filled by RegisterStatusCallback and cleared by readPhone when the
     * number no longer matches checkedPhone.
     */
    RegisterStatus registerStatus;
    int verifyType;
    Dialog progressDialog;

    EditText phoneInput, codeInput, passwordInput;
    TextView sendCodeButton;
    /**
     * Both start empty rather than null, so the regex and emptiness checks work before the first
     * read.
     */
    String phone = "";
    String code = "";
    /** The phone number registerStatus belongs to. */
    String checkedPhone;
    /**
     * Null until a code has been sent; onDestroy cancels it when set.
     */
    CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_verify);
        // A missing extra gives 0, the register flow.
        verifyType = getIntent().getIntExtra("type", 0);
        // One dialog is shared by every request and callback on this screen, and onDestroy
        // dismisses it.
        progressDialog = WProgressDialog.createDialog(this);

        TextView title = (TextView) findViewById(R.id.text_titlebar_title);
        phoneInput = (EditText) findViewById(R.id.et_sms_phone);
        codeInput = (EditText) findViewById(R.id.et_sms_code);
        passwordInput = (EditText) findViewById(R.id.et_sms_password);
        sendCodeButton = (TextView) findViewById(R.id.tv_send_code);
        TextView submitButton = (TextView) findViewById(R.id.btn_sms_submit);

        if (verifyType == 1) {
            title.setText(R.string.h8_title_forget_password);
            submitButton.setText(R.string.h8_next_step);
            // The new password is chosen on the next screen.
            passwordInput.setVisibility(View.GONE);
        } else if (isBindType()) {
            title.setText(R.string.h8_title_bind_phone);
            submitButton.setText(R.string.h8_bind);
        } else {
            title.setText(R.string.h8_title_register);
            submitButton.setText(R.string.h8_register);
        }

        findViewById(R.id.imgbtn_titlebar_left).setOnClickListener(new SmsVerifyBackListener(this));
        sendCodeButton.setOnClickListener(new SmsVerifyClickListener(this));
        submitButton.setOnClickListener(new SmsSendClickListener(this));
    }

    boolean isBindType() {
        return verifyType == 2 || verifyType == 8;
    }

    /** The type sent with the SMS requests: "0" register, "1" reset password, "2" bind. */
    String smsType() {
        // For example, type 8 and type 2 both give "2", type 1 gives "1", and type 0 gives "0".
        return isBindType() ? "2" : String.valueOf(verifyType);
    }

    /**
     * Paired with RegisterStatusCallback, which records checkedPhone. Together they make sure a
     * cached status only ever applies to the number it was fetched for.
     */
    void readPhone() {
        phone = phoneInput.getText().toString().trim();
        // A status checked for another number does not apply.
        if (!phone.equals(checkedPhone)) {
            registerStatus = null;
        }
    }

    void readCode() {
        code = codeInput.getText().toString().trim();
    }

    boolean isPhoneValid() {
        // Accepts only 11 digits that begin with 1; 10 digits or a leading 2 fail. The toast tells
        // an empty field apart from a malformed one.
        if (!phone.matches("1\\d{10}")) {
            MToast.showToast(this, TextUtils.isEmpty(phone) ? "请输入手机号码" : "请输入正确的手机号码", Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    boolean isCodeValid() {
        if (TextUtils.isEmpty(code)) {
            MToast.showToast(this, "请输入验证码", Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    boolean hasRegisterStatus() {
        return registerStatus != null;
    }

    /**
     * Asks the server whether the phone is registered; next 0 then sends the SMS code, next 1
     * continues the submit (SmsSendClickListener).
     */
    static void requestRegisterStatus(SmsVerifyActivity activity, int next) {
        // The dialog opened here is closed by the callback on any error and when next is 0. When
        // next is 1 it stays up through the re-run submit.
        activity.progressDialog.show();
        new PhoneRegisterCheck().checkPhoneRegistered(activity, activity.phone,
                activity.new RegisterStatusCallback(activity, next));
    }

    static void submitVerify(SmsVerifyActivity activity, boolean showProgress) {
        if (showProgress) {
            activity.progressDialog.show();
        }
        // Uses phone and code as last stored by readPhone and readCode, not the live field text.
        activity.submit();
    }

    private void submit() {
        // A reset only checks the code; no password is read on this screen.
        if (verifyType == 1) {
            new SmsVerifier().verifySmsCode(this, phone, smsType(), code, new CodeCheckedCallback(this, progressDialog));
            return;
        }
        String password = passwordInput.getText().toString();
        // The length is 6 to 16 inclusive and the password is not trimmed, so spaces count. The
        // dialog shown by the caller is closed because no request will follow.
        if (password.length() < 6 || password.length() > 16) {
            progressDialog.dismiss();
            MToast.showToast(this, "请输入6-16位密码", Toast.LENGTH_SHORT);
            return;
        }
        if (isBindType()) {
            String accid = AccountManager.getInstance(this).getAccid();
            // Binding needs an online account with a non-empty accid; otherwise the user is told
            // to log in first.
            if (!AccountManager.getInstance(this).isOnLine() || TextUtils.isEmpty(accid)) {
                progressDialog.dismiss();
                MToast.showToast(this, "请先登录", Toast.LENGTH_SHORT);
                return;
            }
            new PhoneBindRequest().bindPhone(this, accid, phone, 1, password, code,
                    new DoneCallback(this, progressDialog, "绑定成功"));
        } else {
            // The nickname is the fixed prefix plus the last four digits; a phone ending in 1234
            // gets prefix + "1234".
            String nickname = "手机用户" + phone.substring(phone.length() - 4);
            new RegisterTask().register(this, phone, smsType(), code, 0, nickname, password,
                    new RegisterCallback(this, progressDialog, password));
        }
    }

    /** Whether an SMS code may be sent for this number and screen type. */
    private boolean canSendCode() {
        // Registered numbers are refused for register and for bind. Any other status, including
        // null, is refused only for a password reset, where the account must exist.
        if (registerStatus == RegisterStatus.REGISTERED) {
            if (verifyType == 0) {
                MToast.showToast(this, "手机号码已注册", Toast.LENGTH_SHORT);
                return false;
            }
            if (isBindType()) {
                MToast.showToast(this, "该号码已经被注册", Toast.LENGTH_SHORT);
                return false;
            }
        } else if (verifyType == 1) {
            MToast.showToast(this, "账户不存在", Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    private void sendCode() {
        progressDialog.show();
        new SmsCodeSender().sendSmsCode(this, phone, smsType(), new SendCodeCallback(this, progressDialog));
    }

    private void startCountDown() {
        sendCodeButton.setEnabled(false);
        // Runs 60 seconds with one tick per second. The label shows whole seconds by integer
        // division, so 59400 ms shows 59.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                sendCodeButton.setText(millisUntilFinished / 1000 + "秒后重发");
            }

            @Override
            public void onFinish() {
                // The button is re-enabled only when the countdown ends, so codes cannot be resent
                // within 60 seconds.
                sendCodeButton.setEnabled(true);
                sendCodeButton.setText(R.string.h8_get_code);
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        // Stops the ticks so they no longer update the button once the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    class RegisterStatusCallback extends DialogCallback {
        final int next;

        RegisterStatusCallback(Context context, int next) {
            // No dialog is passed to the superclass, so every outcome below dismisses
            // progressDialog itself.
            super(context, null);
            this.next = next;
        }

        @Override
        public boolean OnSucess(Object status) {
            // Storing checkedPhone alongside the status lets readPhone drop this status if the
            // number is edited later.
            registerStatus = (RegisterStatus) status;
            checkedPhone = phone;
            if (next == 0) {
                // The dialog is closed before the checks; sendCode shows it again if a code is
                // actually sent.
                progressDialog.dismiss();
                if (canSendCode()) {
                    sendCode();
                }
            } else {
                // Back into the submit rules, now with a known status.
                new SmsSendClickListener(SmsVerifyActivity.this).onClick(null);
            }
            return super.OnSucess(status);
        }

        @Override
        public boolean onError(int code) {
            progressDialog.dismiss();
            return super.onError(code);
        }

        @Override
        public boolean onError() {
            progressDialog.dismiss();
            return super.onError();
        }

        @Override
        public boolean onNotWorkError() {
            progressDialog.dismiss();
            return super.onNotWorkError();
        }
    }

    class SendCodeCallback extends DialogCallback {
        SendCodeCallback(Context context, Dialog dialog) {
            super(context, dialog);
        }

        @Override
        public boolean OnSucess() {
            MToast.showToast(SmsVerifyActivity.this, "验证码已发送", Toast.LENGTH_SHORT);
            startCountDown();
            return super.OnSucess();
        }

        @Override
        public boolean onError(int code) {
            // super shows the general failure toast; this one replaces it.
            boolean handled = super.onError(code);
            MToast.showToast(SmsVerifyActivity.this, "验证码发送失败", Toast.LENGTH_SHORT);
            return handled;
        }
    }

    class CodeCheckedCallback extends DialogCallback {
        CodeCheckedCallback(Context context, Dialog dialog) {
            super(context, dialog);
        }

        @Override
        public boolean OnSucess() {
            // The reset screen receives the verified phone and code, and this screen closes behind
            // it.
            Intent intent = new Intent(SmsVerifyActivity.this, ResetPasswordActivity.class);
            intent.putExtra("phone", phone);
            intent.putExtra("code", code);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            finish();
            return super.OnSucess();
        }

        @Override
        public boolean onError(int code) {
            // super shows the general failure toast; this one replaces it.
            boolean handled = super.onError(code);
            MToast.showToast(SmsVerifyActivity.this, "验证码错误", Toast.LENGTH_SHORT);
            return handled;
        }
    }

    class RegisterCallback extends DialogCallback {
        final String password;

        RegisterCallback(Context context, Dialog dialog, String password) {
            super(context, dialog);
            this.password = password;
        }

        @Override
        public boolean OnSucess() {
            // super runs first, and the dialog is then shown again because a login request follows
            // the registration.
            boolean handled = super.OnSucess();
            // Log the new account in, then ask for its new-user points.
            progressDialog.show();
            // Logs in with the number and password just registered; the DoneCallback then shows
            // the success text and closes the screen.
            new LoginRequest().login(SmsVerifyActivity.this, phone, password, false,
                    new DoneCallback(SmsVerifyActivity.this, progressDialog, "注册成功") {
                        @Override
                        public boolean OnSucess() {
                            // Uses the application context because this activity finishes as soon
                            // as this callback's super runs.
                            new NewUserPointsFetcher().fetchNewUserPoints(getApplicationContext(),
                                    new LoginActivity.LoginDataCallback(getApplicationContext()));
                            return super.OnSucess();
                        }
                    });
            return handled;
        }

        @Override
        public boolean onError(int code) {
            // super shows the general failure toast; this one replaces it.
            boolean handled = super.onError(code);
            MToast.showToast(SmsVerifyActivity.this, "注册失败，请检查验证码", Toast.LENGTH_SHORT);
            return handled;
        }
    }

    /** Toasts the done message and closes the screen with RESULT_OK. */
    class DoneCallback extends DialogCallback {
        final String message;

        DoneCallback(Context context, Dialog dialog, String message) {
            super(context, dialog);
            this.message = message;
        }

        @Override
        public boolean OnSucess() {
            MToast.showToast(SmsVerifyActivity.this, message, Toast.LENGTH_SHORT);
            // Tells the calling screen that the register or bind finished.
            setResult(RESULT_OK);
            finish();
            return super.OnSucess();
        }
    }
}
