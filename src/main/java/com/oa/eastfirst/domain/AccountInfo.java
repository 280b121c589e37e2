/*
 * Holds one user's logins keyed by platform number, together with the online and auto-login flags,
 * the current platform and sign-in data. The full constructor derives accid from the logins.
 * putLoginInfo keeps accid once it is set, so accid follows the first login seen rather than the
 * latest.
 */
package com.oa.eastfirst.domain;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The user's account: logins per platform, online state and sign-in data. Saved by AccountManager
 * (DataStore "data/user"); the sign-info reply is read into it with Gson (key "signInfo").
 */
public class AccountInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String accid;
	private Map<Integer, LoginInfo> accountMap = new HashMap<Integer, LoginInfo>();
	private boolean onLine;
	private boolean needAutoLogin;
	private int curPlatform;
	private SignInfo signInfo;
	private SignMonthInfo signMonthInfo;

	public AccountInfo() {
	}

	public AccountInfo(Map<Integer, LoginInfo> accountMap, boolean onLine, int curPlatform) {
		if (accountMap != null) {
			// Keeps the caller's map itself, not a copy; a null map leaves the empty default in
			// place.
			this.accountMap = accountMap;
		}
		this.onLine = onLine;
		// An account built as online is also marked for auto login.
		this.needAutoLogin = onLine;
		this.curPlatform = curPlatform;
		LoginInfo current = this.accountMap.get(curPlatform);
		if (current == null && !this.accountMap.isEmpty()) {
			// With no login for curPlatform, it falls back to any stored login; the default map is
			// a HashMap, so which login is picked is not fixed. With logins for 1 and 3 and
			// curPlatform 4, accid comes from one of those two.
			current = this.accountMap.values().iterator().next();
		}
		if (current != null) {
			this.accid = current.getAccid();
		}
	}

	public String getAccid() {
		return accid;
	}

	public void setAccid(String accid) {
		this.accid = accid;
	}

	public Map<Integer, LoginInfo> getAccountMap() {
		if (accountMap == null) {
			// Gson leaves the map null when the reply has none
			accountMap = new HashMap<Integer, LoginInfo>();
		}
		return accountMap;
	}

	public void putLoginInfo(LoginInfo info) {
		// A second login for the same platform replaces the first.
		getAccountMap().put(info.getPlatform(), info);
		if (accid == null) {
			accid = info.getAccid();
		}
	}

	public void removeLoginInfo(int platform) {
		getAccountMap().remove(platform);
	}

	public boolean isOnLine() {
		return onLine;
	}

	public void setOnLine(boolean onLine) {
		this.onLine = onLine;
	}

	public boolean isNeedAutoLogin() {
		return needAutoLogin;
	}

	public void setNeedAutoLogin(boolean needAutoLogin) {
		this.needAutoLogin = needAutoLogin;
	}

	public int getCurPlatform() {
		return curPlatform;
	}

	public void setCurPlatform(int curPlatform) {
		this.curPlatform = curPlatform;
	}

	public SignInfo getSignInfo() {
		return signInfo;
	}

	public void setSignInfo(SignInfo signInfo) {
		this.signInfo = signInfo;
	}

	public SignMonthInfo getSignMonthInfo() {
		return signMonthInfo;
	}

	public void setSignMonthInfo(SignMonthInfo signMonthInfo) {
		this.signMonthInfo = signMonthInfo;
	}
}
