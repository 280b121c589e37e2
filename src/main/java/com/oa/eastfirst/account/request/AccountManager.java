/*
 * Keeps one process-wide account state that is loaded once from DataStore under ("data", "user"),
 * written back on every change, and broadcast to Observers. The methods that change it
 * (saveLoginInfo, removeLoginInfo, logoutWithType) all end in saveAccount. saveAccount prunes some
 * platform entries outside debug mode, persists the account, swaps it in memory and posts an
 * ObserverNotifier with an action code. Readers return null, false or -1 when no account is
 * loaded. setNeedAutoLogin, removeLoginInfo, getPreferredLoginInfo and getAccountMap expect an
 * account to exist already.
 */
package com.oa.eastfirst.account.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import cn.dahe.HeNanTouTiao.R;

import com.androidquery.AQuery;
import com.common.base.util.DataStore;
import com.oa.eastfirst.config.AppUrls;
import com.oa.eastfirst.domain.AccountInfo;
import com.oa.eastfirst.domain.LoginInfo;
import com.oa.eastfirst.domain.NewsPushInfo;
import com.oa.eastfirst.util.AppUtils;
import com.oa.eastfirst.util.PrefUtils;
import com.oa.eastfirst.util.helper.ImageHelper;

import java.util.Map;
import java.util.Observable;

/**
 * 用户中心 帐号管理
 * 
 */
public class AccountManager extends Observable
{
	public String newUserPoints = "";
	public NewsPushInfo newsPushInfo = null;
	public boolean needsRefresh = false;
	/**
	 * Created on the first getInstance call and kept for the rest of the process.
	 */
	private static AccountManager instance;
	/**
	 * Stays null until a saved account is loaded or saveLoginInfo first runs; setAccountInfo
	 * replaces it as a whole.
	 */
	private AccountInfo accountInfo;
	/**
	 * Built from AppUtils.getContext() rather than the caller's context.
	 */
	private AQuery imageQuery;

	// Opens Observable.setChanged to ObserverNotifier, which runs in this package.
	@Override
	protected synchronized void setChanged() {
		super.setChanged();
	}
	
	public AccountInfo getAccountInfo()
	{
		return accountInfo;
	}

	private AccountManager(Context context)
	{
		// The saved account is loaded before the image query is built; getInstance is the only
		// caller.
		loadSavedAccount(context);
		imageQuery = ImageHelper.getAQuery(AppUtils.getContext());
	}
	
	/**
	 * 获取当前登录的平台
	 * @return 当前平台,无帐号信息时为-1
	 */
	public int getCurrentPlatform()
	{
		return accountInfo != null ? accountInfo.getCurPlatform() : -1;
	}

	/**
	 * 从存储中加载用户数据
	 * @param context
	 */
	private void loadSavedAccount(Context context)
	{
		// The stored object can be a LoginInfo or an AccountInfo; any other type, or nothing
		// stored, leaves accountInfo null.
		Object o = DataStore.readObject(context, "data", "user");
		Log.e("tag", "=========>"+o);
		if(o != null)
		{
			if(o instanceof LoginInfo)
			{
				LoginInfo info = (LoginInfo) o;
				// A lone LoginInfo is taken as a platform 1 account, wrapped in a new AccountInfo
				// and re-saved with action 9, so the next load reads an AccountInfo. If its accid
				// is empty, the AccountInfo stays empty and nothing is re-saved.
				info.setPlatform(1);
				info.setBinding(true);
				accountInfo = new AccountInfo();
				String lastacc = info.getAccid();
				Log.e("tag", "lastacc===>"+lastacc+" "+info.isBinding());
				if(!TextUtils.isEmpty(lastacc))
				{
					accountInfo.setAccid(info.getAccid());
					accountInfo.setOnLine(true);
					accountInfo.setNeedAutoLogin(true);
					accountInfo.setCurPlatform(1);
					accountInfo.putLoginInfo(info);
					saveAccount(context, accountInfo, 9);
				}
			}else if(o instanceof AccountInfo)
			{
				accountInfo = (AccountInfo) o;
			}
		}
	}

	/**
	 * 获取当前用户管理实例
	 * @param context
	 * @return {@link AccountManager}
	 */
	public static AccountManager getInstance(Context context)
	{
		// The context given on the first call is the one used for loading; contexts passed later
		// are ignored.
		if (instance == null)
		{
			instance = new AccountManager(context);
		}
		return instance;
	}

	/**
	 * 根据用户登录平台,获取相应的用户信息实体
	 * @param platform 登录平台
	 * @return {@link LoginInfo} 
	 */
	public LoginInfo getLoginInfo(int platform)
	{
		// The account map is keyed by platform; null when there is no account or the platform has
		// no entry.
		return accountInfo == null ? 
				null : (LoginInfo) accountInfo.getAccountMap().get(platform);
	}

	/**
	 * 保存用户信息至本地
	 * @param context
	 * @param accountInfo
	 * @param action 变更类型
	 */
	public void saveAccount(final Context context, final AccountInfo accountInfo, final int action)
	{
		// Outside debug mode, entries for platforms 4, 5 and 3 are dropped before storing, so they
		// are never persisted or kept as the current account.
		if (!AppUrls.debugEnabled)
		{
			Map<Integer, LoginInfo> accountMap = accountInfo.getAccountMap();
			if (accountMap.containsKey(4))
			{
				accountMap.remove(4);
			}
			if (accountMap.containsKey(5))
			{
				accountMap.remove(5);
			}
			if (accountMap.containsKey(3))
			{
				accountMap.remove(3);
			}
		}
		// Persisting comes first, then the in-memory swap, then the notification, so observers
		// reading getAccountInfo see the new state; the notification is posted and runs later.
		DataStore.saveObject(context, "data", "user", accountInfo);
		setAccountInfo(accountInfo);
		notifyChangedAsync(action);
	}

	/**
	 * 获取当前用户id
	 * @return accid
	 */
	public String getAccid()
	{
		return accountInfo == null ? null : accountInfo.getAccid();
	}

	public boolean isNeedAutoLogin()
	{
		return accountInfo == null ? false : accountInfo.isNeedAutoLogin();
	}

	/**
	 * 设置是否需要自动登录
	 * @param isNeedAutoLogin
	 */
	public void setNeedAutoLogin(boolean isNeedAutoLogin)
	{
		accountInfo.setNeedAutoLogin(isNeedAutoLogin);
	}

	/**
	 * 保存用户信息
	 * @param context
	 * @param info  {@link LoginInfo}
	 * @param action 变更类型,为1或0时同时切换当前平台
	 */
	public void saveLoginInfo(Context context, LoginInfo info, int action)
	{
		if (accountInfo == null)
		{
			accountInfo = new AccountInfo();
		}
		accountInfo.putLoginInfo(info);
		// Only action 0 or 1 moves the current platform; for example, saving a platform 2 entry
		// with action 0 makes 2 current, while any other action adds the entry and keeps the
		// current platform.
		if (action == 1 || action == 0)
		{
			accountInfo.setCurPlatform(info.getPlatform());
		}
		saveAccount(context, accountInfo, action);
	}

	/**
	 * 移除用户信息
	 * 
	 * @param context
	 * @param platform
	 *            登录平台
	 */
	public void removeLoginInfo(Context context, int platform)
	{
		accountInfo.removeLoginInfo(platform);
		// Saved with action -8.
		saveAccount(context, accountInfo, -8);
	}

	public void notifyChangedAsync(int actionType)
	{

		AppUtils.post(new ObserverNotifier(this, actionType));
	}
	
	/**
	 * 设置用户信息实体{@link AccountInfo}
	 * @param accountInfo
	 */
	public void setAccountInfo(AccountInfo accountInfo)
	{
		this.accountInfo = accountInfo;
	}

	/**
	 * 是否登录在线状态
	 * @return true 为在线，false为退出状态
	 */
	public boolean isOnLine()
	{
		return accountInfo == null ? false : accountInfo.isOnLine();
	}

	public void logout(Context context)
	{
		logoutWithType(context, 1);
	}

	/**
	 * 退出登录
	 * @param context
	 * @param logoutType 为1时同时取消自动登录
	 */
	public void logoutWithType(Context context, int logoutType)
	{
		if (accountInfo != null)
		{
			if (logoutType == 1)
			{
				accountInfo.setNeedAutoLogin(false);
			}
			// The account stays stored with online set to false and action 2, so accid and the
			// login entries survive logout; only the userRank pref is cleared.
			PrefUtils.putString(context, "userRank", "");
			accountInfo.setOnLine(false);
			saveAccount(context, accountInfo, 2);
		}
	}
	
	/**
	 * 获取首选用户信息<br>
	 * 当前为APP登录时,获取最近绑定的第三方帐号的用户信息<br>
	 * @param context
	 * @return {@link LoginInfo} 
	 */
	public LoginInfo getPreferredLoginInfo(Context context)
	{
		// When the current platform is 1, the result is the non-platform-1 entry with the greatest
		// regDate. The platform 1 entry is returned only when no other platform exists.
		int curPlatform = accountInfo.getCurPlatform();
		LoginInfo info = getCurrentLoginInfo(context);
		Log.e("tag", "info======>"+info.getPlatform()+" "+info.getAccount());
		if (curPlatform == 1)
		{
			for (Map.Entry<Integer, LoginInfo> entry : accountInfo.getAccountMap().entrySet())
			{
				LoginInfo t = entry.getValue();
				if (t.getPlatform() == 1)
				{
					continue;
				}
				if (info.getPlatform() == 1)
				{
					info = t;
					continue;
				}
				String prevDate = info.getRegDate();
				// regDate is compared as plain strings, so the format must sort lexically; on a
				// tie the earlier entry is kept.
				info = (t.getRegDate().compareTo(prevDate) > 0) ? t : info;
			}
		}
		return info;
	}
	
	/**
	 * 加载用户头像
	 * @param imageView
	 * @param info
	 */
	public void loadHeadIcon(ImageView imageView, LoginInfo info)
	{
		String url = info.getFigureurl();
		// Outside debug mode the URL is forced empty, so only bundled drawables are shown.
		// Platform 1 picks a drawable by sex (1 boy, 2 girl, else default); other platforms always
		// get the default.
		if(!AppUrls.debugEnabled) 
		    url = "";
		if(TextUtils.isEmpty(url))
		{
			if(info.getPlatform() != 1)
			{
				imageView.setImageResource(R.drawable.headicon_default);
			} else
			{
				int sex = info.getSex();
				imageView.setImageResource(
						sex == 1 ? R.drawable.headico_boy : 
							sex == 2 ? R.drawable.headico_girl : 
									R.drawable.headicon_default);
			}
		} else
		{
			// AQuery image(url, memCache=false, fileCache=true): the icon is cached on file but
			// not in memory.
			imageQuery.id(imageView).image(url, false, true);
		}
	}
	
	/**
	 * 获取当前登录的用户信息
	 * @param context
	 * @return {@link LoginInfo}
	 */
	public LoginInfo getCurrentLoginInfo(Context context)
	{
	    // Null when there is no account or the current platform has no entry in the map.
	    LoginInfo loginInfo = null;
	    if(accountInfo != null)
	    {
    	    int curPlatform = accountInfo.getCurPlatform();
    	    loginInfo = accountInfo.getAccountMap().get(curPlatform);
	    }
		return loginInfo;
	}
	
	public Map<Integer, LoginInfo> getAccountMap(Context context){
		return accountInfo.getAccountMap();
	}
}
