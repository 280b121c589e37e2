/*
 * Sets a new password for the phone number whose SMS code was already checked, then logs in with
 * it. collectInput must run before validateInput, which reads the fields collectInput fills, and
 * resetPassword then sends them. ResetCallback starts the login on success, and LoginCallback sets
 * RESULT_OK and finishes; both share progressDialog.
 */
package com.oa.eastfirst.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.dahe.HeNanTouTiao.R;

import com.oa.eastfirst.account.request.LoginRequest;
import com.oa.eastfirst.account.request.ResetPasswordTask;
import com.oa.eastfirst.account.request2.DialogCallback;
import com.oa.eastfirst.application.BaseApplication;
import com.oa.eastfirst.base.BaseActivity;
import com.oa.eastfirst.ui.widget.MToast;
import com.oa.eastfirst.ui.widget.WProgressDialog;

/**
 * New password after a checked SMS code (extras phone, code from SmsVerifyActivity type 1); the
 * account is logged in with it afterwards.
 */
public class ResetPasswordActivity extends BaseActivity {

    EditText newPasswordInput, confirmPasswordInput;
    String phone, code;
    String newPassword, confirmPassword;
    Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate but before setContentView, so the inflated layout takes the
        // night or day style.
        setTheme(BaseApplication.isNightMode ? R.style.night_resetpwd : R.style.day_resetpwd);
        setContentView(R.layout.activity_reset_password);
        phone = getIntent().getStringExtra("phone");
        code = getIntent().getStringExtra("code");
        progressDialog = WProgressDialog.createDialog(this);
        ((TextView) findViewById(R.id.text_titlebar_title)).setText(R.string.h8_title_reset_password);

        newPasswordInput = (EditText) findViewById(R.id.et_reset_password);
        confirmPasswordInput = (EditText) findViewById(R.id.et_reset_password_again);
        findViewById(R.id.imgbtn_titlebar_left).setOnClickListener(new ResetPasswordBackListener(this));
        findViewById(R.id.btn_reset_submit).setOnClickListener(new ResetPasswordSubmitListener(this));
    }

    /**
     * Snapshots both inputs; validateInput and the requests read these fields, not the EditTexts.
     */
    void collectInput() {
        newPassword = newPasswordInput.getText().toString();
        confirmPassword = confirmPasswordInput.getText().toString();
    }

    boolean validateInput() {
        // The allowed length is 6 to 16 inclusive: "12345" is rejected and "123456" passes. Only
        // the new password's length is checked, and the confirmation must match it exactly.
        if (newPassword.length() < 6 || newPassword.length() > 16) {
            MToast.showToast(this, "请输入6-16位密码", Toast.LENGTH_SHORT);
            return false;
        }
        if (!newPassword.equals(confirmPassword)) {
            MToast.showToast(this, "两次输入密码不一致", Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    void resetPassword() {
        progressDialog.show();
        // The checked SMS code is sent again, together with the phone number and the new password.
        new ResetPasswordTask().resetPassword(this, phone, newPassword, code, new ResetCallback(this, progressDialog));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    class ResetCallback extends DialogCallback {
        ResetCallback(Context context, Dialog dialog) {
            super(context, dialog);
        }

        @Override
        public boolean OnSucess() {
            boolean handled = super.OnSucess();
            MToast.showToast(ResetPasswordActivity.this, "密码重置成功", Toast.LENGTH_SHORT);
            // The same dialog is shown again for the login request that follows.
            progressDialog.show();
            // The login uses newPassword, the password that was just set.
            new LoginRequest().login(ResetPasswordActivity.this, phone, newPassword, false,
                    new LoginCallback(ResetPasswordActivity.this, progressDialog));
            return handled;
        }
    }

    class LoginCallback extends DialogCallback {
        LoginCallback(Context context, Dialog dialog) {
            super(context, dialog);
        }

        @Override
        public boolean OnSucess() {
            // The caller gets RESULT_OK only after both the reset and the login succeed; a failed
            // login leaves this screen open.
            setResult(RESULT_OK);
            finish();
            return super.OnSucess();
        }
    }
}
