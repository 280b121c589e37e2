/*
 * Reads the code and phone fields. When both pass the activity's checks, it fetches the register
 * status, submits the verification or shows an error toast, chosen by registerStatus and
 * verifyType.
 */
package com.oa.eastfirst.activity;

import android.view.View;
import android.widget.Toast;

import com.oa.eastfirst.account.request.PhoneRegisterCheck.RegisterStatus;
import com.oa.eastfirst.ui.widget.MToast;

// 发送短信按钮点击监听
class SmsSendClickListener implements View.OnClickListener {
    final SmsVerifyActivity activity;

    SmsSendClickListener(SmsVerifyActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.readCode();
        activity.readPhone();
        if (activity.isPhoneValid() && activity.isCodeValid()) {
            // When there is no register status yet, it requests one with argument 1, and this
            // click ends there.
            if (!activity.hasRegisterStatus()) {
                SmsVerifyActivity.requestRegisterStatus(activity, 1);
            } else if (activity.registerStatus == RegisterStatus.REGISTERED) {
                // For a registered number, verifyType 0 and verifyType 2 or 8 end in a toast and
                // dismiss progressDialog; any other value, such as 1, submits.
                if (activity.verifyType == 0) {
                    MToast.showToast(activity, "手机号码已注册", Toast.LENGTH_SHORT);
                    activity.progressDialog.dismiss();
                } else if (activity.verifyType != 8 && activity.verifyType != 2) {
                    SmsVerifyActivity.submitVerify(activity, true);
                } else {
                    MToast.showToast(activity, "该号码已经被注册", Toast.LENGTH_SHORT);
                    activity.progressDialog.dismiss();
                }
            } else if (activity.verifyType == 1) {
                // For any status other than REGISTERED, verifyType 1 toasts 账户不存在 (account does
                // not exist), and every other type submits.
                MToast.showToast(activity, "账户不存在", Toast.LENGTH_SHORT);
                activity.progressDialog.dismiss();
            } else {
                SmsVerifyActivity.submitVerify(activity, true);
            }
        }

    }
}
