/*
 * "My" user-center page. It builds a MainUserPage from the news pager's channel lists, syncs bonus
 * data when the user is online, and observes the account and message managers, turning their
 * integer statuses into view refreshes, night-mode updates or the contribute dialog. initData ends
 * by notifying status 6, which returns through update() and may open the dialog when the stored
 * flag allows it. The url field is filled from the stored config and read by
 * ContributeDialogCallback on confirm.
 */
package com.oa.eastfirst.newspager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.oa.eastfirst.account.request.AccountManager;
import com.oa.eastfirst.account.request.BonusSyncer;
import com.oa.eastfirst.activity.MainActivity;
import com.oa.eastfirst.base.BasePager;
import com.oa.eastfirst.dialog.ContributeDialog;
import com.oa.eastfirst.domain.LoginInfo;
import com.oa.eastfirst.domain.TitleInfo;
import com.oa.eastfirst.message.MessageManager;
import com.oa.eastfirst.util.AppUtils;
import com.oa.eastfirst.util.PrefUtils;
import com.oa.eastfirst.view.MainUserPage;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的 页面
 *
 */
public class UserCenterPager extends BasePager implements Observer {

	Activity activity;
	private MainUserPage userPage;

    /**
     * Target link for the contribute dialog's confirm action. It is set only from the stored
     * config JSON, so it keeps any earlier value, or stays null, when that JSON has no url.
     */
    String url;
	public UserCenterPager(Activity activity) {
		super(activity);
		this.activity = activity;
		// Observes both managers until MainActivity is destroyed; update() receives an Integer
		// status from either of them.
		AccountManager accountManager = AccountManager.getInstance(activity);
		accountManager.addObserver(this);
		
		MessageManager messageManager = MessageManager.getInstance(activity);
		messageManager.addObserver(this);
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void initData() {
		// The user page is created and added only once; init and updateView still run on every
		// call.
		if (userPage == null) {
			userPage = new MainUserPage(activity);
			fl_content.addView(userPage);
		}
		NewsPager newsPager = ((MainActivity)activity).getNewsPager();
		channels = newsPager.getUserTitles();
		otherChannels = newsPager.getOtherTitles();
		userPage.init(channels, otherChannels);
		
		AccountManager accountManager = AccountManager.getInstance(activity);
		LoginInfo loginInfo = accountManager.getCurrentLoginInfo(AppUtils.getContext());
		// Bonus sync runs only while online; the login info is fetched in either case.
		if (accountManager.isOnLine()) {
			BonusSyncer bonusSyncer = new BonusSyncer();
			Log.e("tag", "get bonus=====>");
			bonusSyncer.syncBonus(AppUtils.getContext(), loginInfo);
		}
		
		userPage.updateView();
		// Status 6 comes back to this observer's update(), which calls showContributeDialog, so
		// every initData rechecks the contribute-dialog flag.
		accountManager.notifyChangedAsync(6);
		System.out.println("显示登录界面");

	}

	private ArrayList<TitleInfo> channels;
	private ArrayList<TitleInfo> otherChannels;

	@Override
	public void update(Observable observable, Object data) {
		// Both observed managers must send an Integer; null fails on unboxing and any other type
		// fails this cast.
		int newStatus = (Integer) data;
		// Statuses 0, 2, 3 and anything 50 or above refresh the view, -11 refreshes night mode,
		// and 6 opens the dialog; any other value does nothing. For example, 51 refreshes and 7 is
		// ignored. The null checks skip work for updates that arrive before initData.
		if (newStatus == 0 || newStatus == 3 || newStatus == 2) {
			if (userPage != null) {
				userPage.updateView();
			}
		} else if(newStatus == -11){
			if (userPage != null) {
				userPage.updateNightView();
			}
		} else{
			if(newStatus ==6){
				showContributeDialog();
			}
			if (newStatus >= 50 && userPage != null) {
				userPage.updateView();
			}
		}
	}
	
	/**
	 * Shows the dialog only while the stored flag is true, and clears the flag afterwards. The
	 * title and url come from the stored config JSON; when that JSON is empty, the dialog still
	 * shows with a null title.
	 */
	public void showContributeDialog() {
		String mTitle = null;
		boolean mDialog = PrefUtils.get(AppUtils.getContext(), "contril_dialog", false);
		String mJson =PrefUtils.get(AppUtils.getContext(),"config",(String)null);
		if (mDialog) {
			if(!TextUtils.isEmpty(mJson)){
				try {
					JSONObject json = new JSONObject(mJson);
					if(json.has("title")){
						mTitle = json.getString("title");
					}
					if(json.has("url")){
						url = json.getString("url");
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			ContributeDialog dialog  = new ContributeDialog(activity);
			dialog.getTitleView().setText(mTitle);
			dialog.getConfirmButton().setText("去看看");
			dialog.getCancelButton().setText("取消");
			dialog.setListener(new ContributeDialogCallback(this));
			dialog.show();
			// Clearing the flag after showing keeps later status-6 notifications from opening the
			// dialog again.
			PrefUtils.put(AppUtils.getContext(), "contril_dialog", false);
		}
	}
}
