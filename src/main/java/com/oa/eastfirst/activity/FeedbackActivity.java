/*
 * Collects a feedback message and a contact, checks them, and submits them on a background pool.
 * readInputs copies the trimmed text into the suggestion and contact fields that validateInput
 * reads, so it has to run first. submitFeedback runs FeedbackSubmitCallback on ThreadPoolHolder's
 * pool. handleSubmitResult parses the server's JSON, marks the first successful feedback for a
 * logged-in account, and posts FeedbackFinishRunnable.
 */
package com.oa.eastfirst.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dahe.HeNanTouTiao.R;

import com.oa.eastfirst.config.AppUrls;
import com.oa.eastfirst.account.request.AccountManager;
import com.oa.eastfirst.account.request.TrackingClient;
import com.oa.eastfirst.application.BaseApplication;
import com.oa.eastfirst.base.BaseActivity;
import com.oa.eastfirst.sign.ThreadPoolHolder;
import com.oa.eastfirst.ui.widget.MToast;
import com.oa.eastfirst.ui.widget.WProgressDialog;
import com.oa.eastfirst.util.AppUtils;
import com.oa.eastfirst.util.PrefUtils;
import com.oa.eastfirst.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/*******************************************************************************
 类描述: 反馈意见Activity   继承自BaseActivity 
 ******************************************************************************/
public class FeedbackActivity extends BaseActivity {
	private EditText suggestionEdit, contactEdit;
	TextView wordCountText;
	private TextView infoText, titleText;
	private Button submitButton;
    RelativeLayout contactLayout;
    WProgressDialog progressDialog;
	private ImageView backButton;
	/**
	 * Set by readInputs; before that both are null, which TextUtils.isEmpty treats as empty.
	 */
	String suggestion, contact;

	/*******************************************************************************
	 作用：程序入口，方法执行入口
	 ******************************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (BaseApplication.isNightMode) {
			setTheme(R.style.night_feedback);
		} else {
			setTheme(R.style.day_feedback);
		}
		setContentView(R.layout.activity_feedback);
		AppUtils.setActivity(this);

		initTitleBar();
		initViews();
		bindListeners();

	}

	/*******************************************************************************
	 监听Activity的重写方法onResume()
	 ******************************************************************************/
	@Override
	public void onResume() {
		super.onResume();
		BaseApplication.currentActivity = this;
		MobclickAgent.onResume(this);
	}

	/*******************************************************************************
	 监听Activity的重写方法onPause()
	 ******************************************************************************/
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/*******************************************************************************
	 作用：绑定布局中控件的id
	 ******************************************************************************/
	private void initTitleBar() {
		titleText = (TextView) findViewById(R.id.text_titlebar_title);
		backButton = (ImageView) findViewById(R.id.imgbtn_titlebar_left);

		titleText.setVisibility(View.VISIBLE);
		titleText.setText(getResources().getString(R.string.title_feedback));
	}

	private void initViews() {
		suggestionEdit = (EditText) findViewById(R.id.edit_suggestion);
		contactEdit = (EditText) findViewById(R.id.edit_contact);
		wordCountText = (TextView) findViewById(R.id.text_numofword);
		infoText = (TextView) findViewById(R.id.tv_info);
		submitButton = (Button) findViewById(R.id.btn_submit);
		contactLayout = (RelativeLayout) findViewById(R.id.rl_text_usr);
		// The greeting text is built from the app name and QQ group values in AppUrls.
		String info = "您好！我是" + AppUrls.appName + "的产品经理，欢迎您给我们反馈产品的使用感受和建议。如有紧急情况，请加入"+ AppUrls.appName+ "粉丝QQ群2反馈：" + AppUrls.qqGroup;
		infoText.setText(info);
	}

	private void bindListeners() {
		backButton.setOnClickListener(new FeedbackBackClickListener(this));
		suggestionEdit.addTextChangedListener(new FeedbackTextWatcher(this));
		submitButton.setOnClickListener(new FeedbackSubmitClickListener(this));
		contactEdit.setOnFocusChangeListener(new FeedbackContactFocusListener(this));
	}
	/*******************************************************************************
	  读取编辑框中的用户输入
	 ******************************************************************************/
    final void readInputs() {
        // Trimming makes a whitespace-only suggestion count as empty.
        suggestion = suggestionEdit.getText().toString().trim();
        contact = contactEdit.getText().toString().trim();
    }
	/*******************************************************************************
	  信息验证
	 ******************************************************************************/
	@SuppressLint("ShowToast")
	final boolean validateInput() {
		// The suggestion is checked before the contact, so only the first failing rule shows its
		// toast.
		boolean isvalidate = false;
		if (TextUtils.isEmpty(suggestion)) {
            MToast.showToast(this, R.string.feedback_suggestion_null,
                    Toast.LENGTH_SHORT);
		} else if (!StringUtil.isValidContact(contact)) {
            MToast.showToast(this, R.string.feedback_contact_error,
                    Toast.LENGTH_SHORT);
		} else {
			isvalidate = true;
		}
		return isvalidate;
	}
	/*******************************************************************************
	  执行提交方法
	 ******************************************************************************/
    final void submitFeedback() {
        // Runs on a pool thread. handleSubmitResult creates a Handler with no Looper argument,
        // which binds to the calling thread's Looper, so that method must be invoked on a thread
        // that has one.
        ThreadPoolHolder.getInstance().execute(new FeedbackSubmitCallback(this));
    }
	/*******************************************************************************
	  处理信息提交后返回的信息
	 ******************************************************************************/
    final void handleSubmitResult(String json) {
        try {
            // Expects {"data":{"result":n}}; a missing key or malformed text throws, and the catch
            // below shows the failure toast.
            JSONObject dataJson = new JSONObject(json).getJSONObject("data");
            int result = dataJson.getInt("result");
            if (result == 1) {
                MToast.showToast(this, "您的意见或建议已经提交到后台，感谢您的反馈",
                        Toast.LENGTH_SHORT);

                AccountManager mgr = AccountManager
                        .getInstance(getApplicationContext());
                if (mgr.isOnLine()) {
                    // The key is suffixed with the account id, e.g. "is_first_feedback42", so each
                    // account reports its first feedback once on this device; the default 0 means
                    // not reported yet.
                    int isFristFeedback = PrefUtils.getInt(AppUtils.getContext(), "is_first_feedback" + mgr.getAccid(), 0);
                    if (isFristFeedback == 0) {
						Log.e("tag", "xx123");
                        PrefUtils.putInt(AppUtils.getContext(), "is_first_feedback" + mgr.getAccid(), 1);
                        TrackingClient.reportAccId(AppUrls.firstFeedbackUrl);
                    }
                }
                // The 500 ms delay lets the success toast appear before the runnable executes.
                new Handler().postDelayed(new FeedbackFinishRunnable(this), 500);
            } else {
                MToast.showToast(this, "提交失败，请稍后重试", Toast.LENGTH_SHORT);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            MToast.showToast(this, "提交失败，请稍后重试", Toast.LENGTH_SHORT);
        }
    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
        // Replaces the default exit transition with a slide to the right.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
