/*
 * Password change screen: the user types the old password, a new one and the new one again, then
 * taps the update button. onClick fetches a key from KeyHelper and calls submitUpdate.
 * submitUpdate runs buildRequestParams, which validates the input and refills the shared nvps list
 * with the account name, the encrypted old and new passwords, the key and the device parameters.
 * Only when that succeeds does an UpdateRunnable go to the shared thread pool. Results come back
 * through notifyResult, which moves UpdateDialogRunnable onto the main thread; parseUpdateInfo
 * turns a JSON reply into the updateInfo field.
 */
package com.oa.eastfirst.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dahe.HeNanTouTiao.R;

import com.umeng.analytics.MobclickAgent;
import com.oa.eastfirst.account.request.AccountManager;
import com.oa.eastfirst.account.request.AccountParams;
import com.oa.eastfirst.application.BaseApplication;
import com.oa.eastfirst.base.BaseActivity;
import com.oa.eastfirst.domain.UpdateInfo;
import com.oa.eastfirst.sign.ThreadPoolHolder;
import com.oa.eastfirst.ui.widget.WProgressDialog;
import com.oa.eastfirst.util.AccountUtil;
import com.oa.eastfirst.util.AppUtils;
import com.oa.eastfirst.util.PrefUtils;
import com.oa.eastfirst.util.StringUtil;
import com.oa.eastfirst.util.helper.KeyHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

// 修改密码
@SuppressLint({ "ShowToast", "ResourceAsColor", "NewApi" }) public class UpdateActivity extends BaseActivity implements OnClickListener, Serializable
{
	private long								lastBack	= 0;
	private EditText							updatetext, confirmtext, oldText;
	private Button								updatebtn;
	private ImageView							Left, leftIconButton;
	private TextView							titleText;
	// key is refreshed on every update tap; newPwdText is overwritten by buildRequestParams on
	// each submit, even when validation then fails.
	String										key, newPwdText;
	UpdateInfo									updateInfo;
	// Reused across submits: buildRequestParams clears and refills it each time, so a later submit
	// overwrites what an earlier one built.
	List<NameValuePair>	nvps	= new ArrayList<NameValuePair>();
	// Created lazily on the first update tap and reused for later taps.
	WProgressDialog								mDialog;

	/** Called when the activity is first created. */
	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The theme has to be set before setContentView so the inflated layout picks up the night
		// or day style.
		if (BaseApplication.isNightMode)
		{
			setTheme(R.style.night_resetpwd);
		} else
		{
			setTheme(R.style.day_resetpwd);
		}
		setContentView(R.layout.mine_update);
		AppUtils.setCurrentActivity(this);
		// 初始化控件
		initViews();
		// Runs after initViews on purpose: both look up imgbtn_titlebar_left, and the listener set
		// here replaces the one initViews attached, so the later call wins.
		initTitleBar();
	}


	@Override public void onBackPressed()
	{
		finish();
		// finish plus overridePendingTransition gives the slide-right exit animation; the super
		// call then acts on an activity that is already finishing.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		super.onBackPressed();
	}

	private void initTitleBar() {
		titleText=(TextView) findViewById(R.id.text_titlebar_title);
		leftIconButton=(ImageView) findViewById(R.id.imgbtn_titlebar_left);
		titleText.setText(getResources().getString(R.string.title_resetpwd));
		leftIconButton.setOnClickListener(new UpdateBackClickListener(this));
	}


	private void initViews()
	{
		oldText = (EditText) findViewById(R.id.et_oldpwd);
		confirmtext = (EditText) findViewById(R.id.et_newpwd_again);
		updatetext = (EditText) findViewById(R.id.et_newpwd);
		updatebtn = (Button) findViewById(R.id.tv_update);
		Left = (ImageView) findViewById(R.id.imgbtn_titlebar_left);
		Left.setVisibility(View.VISIBLE);
		updatebtn.setOnClickListener(this);
		Left.setOnClickListener(this);
	}

	// 提交修改
	final void submitUpdate()
	{
		// When validation fails nothing is sent, and the toast from validatePasswords is the only
		// feedback.
		if (buildRequestParams())
		{
			ThreadPoolHolder.getInstance().execute(new UpdateRunnable(this));
		}
	}

	protected void notifyResult(boolean isSuccess)
	{
		// notifyResult can be reached from a pool thread, so the dialog update is posted to the
		// main thread.
		AppUtils.runOnMain(new UpdateDialogRunnable(this,isSuccess));
	}

	// 验证密码
	private boolean buildRequestParams()
	{
		// Clearing first keeps pairs from an earlier attempt out of this request.
		nvps.clear();
		// A current login must exist, since its account is read without a check.
		String account = AccountManager.getInstance(getApplicationContext())
				.getCurrentLoginInfo(getApplicationContext()).getAccount();
		String oldPwd = oldText.getText().toString();
		newPwdText = updatetext.getText().toString();
		String confirmPwd = confirmtext.getText().toString();
		if (!validatePasswords(oldPwd, newPwdText, confirmPwd))
		{
			return false;
		}

		NameValuePair accountPair = new BasicNameValuePair("accountname", account);
		NameValuePair oldPasswordPair = new BasicNameValuePair("oldpwd", AccountUtil.encrypt(oldPwd));
		NameValuePair passwordPair = new BasicNameValuePair("newpwd", AccountUtil.encrypt(newPwdText));
		NameValuePair keyPair = new BasicNameValuePair("key", key);
		nvps.add(accountPair);
		nvps.add(oldPasswordPair);
		nvps.add(passwordPair);
		nvps.add(keyPair);
		// Device parameters go after the four fixed pairs.
		AccountParams.addDeviceParams(nvps);
		return true;
	}

	/**
	 * 验证修改密码
	 * 
	 * @param oldPwd 旧密码
	 * @param newPwd 新密码
	 * @param confirmPwd 确定密码
	 * @return 是否验证通过修改密码
	 */
	private boolean validatePasswords(String oldPwd, String newPwd, String confirmPwd)
	{
		boolean isValid = false;
		// Checks stop at the first failure, so only one toast shows. For example, an empty old
		// password with a filled new one gives only the enter-password message, even if the new
		// pair also differs.
		if(TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(confirmPwd)){
			AppUtils.showToast("请输入密码");
		}
		else if (!newPwd.equals(confirmPwd))
		{
			AppUtils.showToast("两次输入密码不一致，请重新输入");
		} else if (!StringUtil.isValidPassword(oldPwd) || !StringUtil.isValidPassword(newPwd))
		{
			AppUtils.showToast("输入的密码格式有误，请重新输入");
		} else
		{
			isValid = true;
		}
		return isValid;
	}

	// json解析
	public UpdateInfo parseUpdateInfo(String json)
	{
		// A fresh UpdateInfo replaces the field on every call. If the JSON is malformed or a key
		// is missing, getString throws and the object keeps only what was set before that point.
		// For example, a reply with stat but no msg yields stat set and msg unset.
		updateInfo = new UpdateInfo();
		try
		{
			JSONObject obj = new JSONObject(json);
			updateInfo.setStat(obj.getString("stat"));
			updateInfo.setMsg(obj.getString("msg"));

		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return updateInfo;

	}

	@Override protected void onDestroy()
	{
		// Same key that WelcomeActivity's initAdView resets to 0 on start.
		PrefUtils.putValue(AppUtils.getContext(), "is_first_open_notify", 0);
		super.onDestroy();
	}

	@Override public void onResume() {
		// Registers this as the app-wide current activity before the superclass resumes.
		BaseApplication.currentActivity=this;
		MobclickAgent.onResume(this);
		super.onResume();
	}
	@Override public void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.imgbtn_titlebar_left:
			onBackPressed();
			break;
		case R.id.tv_update:
			if (mDialog == null)
			{
				mDialog = WProgressDialog.createDialog(this);
			}
			// A fresh key is fetched for each tap, before buildRequestParams copies it into the
			// request.
			key = KeyHelper.getInstance().getKey();
			submitUpdate();
			break;
		default:
			break;
		}
	}
}
