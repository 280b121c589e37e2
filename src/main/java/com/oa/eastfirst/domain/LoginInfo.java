/*
 * Bean for one platform's login, created empty, from the short six-value constructor or from the
 * full server constructor. The short constructor sets only account, password, nickname, email, sex
 * and remPwd, leaving platform 0, accid null and binding false. setBonus keeps points as a whole
 * number, while yesterday's points stay a float.
 */
package com.oa.eastfirst.domain;

import java.io.Serializable;

/**
 * Login of one platform (1 phone, 3 QQ, 4 WeChat, 5 Sina). Stored inside AccountInfo.
 */
public class LoginInfo implements Serializable {
	/**
	 * Fixed so that serialized AccountInfo data holding these logins stays readable across builds
	 * whose fields are compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String msg;
	private String account;
	private String nickname;
	private String password;
	private boolean remPwd;
	private int sex;
	private String email;
	private String figureurl;
	private String token;
	private String accid;
	private int platform;
	private String openid;
	private String regDate;
	private String extra;
	private boolean binding;
	/** points are whole numbers; the server sends them as numbers that may carry a fraction */
	private long bonus;
	private float yesterdaybonus;

	public LoginInfo() {
	}

	public LoginInfo(String account, String password, String nickname, String email, int sex,
			boolean remPwd) {
		this.account = account;
		this.password = password;
		this.nickname = nickname;
		this.email = email;
		this.sex = sex;
		this.remPwd = remPwd;
	}

	public LoginInfo(String msg, String account, String nickname, String password, boolean remPwd,
			int sex, String email, String figureurl, String token, String accid, int platform,
			String openid, String regDate, String extra) {
		this.msg = msg;
		this.account = account;
		this.nickname = nickname;
		this.password = password;
		this.remPwd = remPwd;
		this.sex = sex;
		this.email = email;
		this.figureurl = figureurl;
		this.token = token;
		this.accid = accid;
		this.platform = platform;
		this.openid = openid;
		this.regDate = regDate;
		this.extra = extra;
		// a login the server returned is bound to the account
		this.binding = true;
	}

	public String getMsg() {
		return msg;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isRemPwd() {
		return remPwd;
	}

	public void setRemPwd(boolean remPwd) {
		this.remPwd = remPwd;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getFigureurl() {
		return figureurl;
	}

	/**
	 * This is also the value AccountInfo copies as its own account id.
	 */
	public String getAccid() {
		return accid;
	}

	public int getPlatform() {
		return platform;
	}

	public void setPlatform(int platform) {
		this.platform = platform;
	}

	public String getRegDate() {
		return regDate;
	}

	/**
	 * True for logins built by the server constructor; setBinding can change it later.
	 */
	public boolean isBinding() {
		return binding;
	}

	public void setBinding(boolean binding) {
		this.binding = binding;
	}

	public long getBonus() {
		return bonus;
	}

	public void setBonus(float bonus) {
		// Math.round turns the float into the nearest whole number, with halves rounding up: 12.5
		// becomes 13 and 12.4 becomes 12.
		this.bonus = Math.round(bonus);
	}

	public double getYesterdaybonus() {
		// The stored float is widened to double on return.
		return yesterdaybonus;
	}

	public void setYesterdaybonus(float yesterdaybonus) {
		this.yesterdaybonus = yesterdaybonus;
	}
}
