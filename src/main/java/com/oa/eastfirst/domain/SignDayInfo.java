/*
 * Calendar cell built in one constructor call. accid, sign_date and get_bonus stay fixed, while
 * the two int flags is_libao and is_today can be changed afterwards through their setters.
 */
package com.oa.eastfirst.domain;

import java.io.Serializable;

/** One day of the month sign-in calendar. */
public class SignDayInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String accid;
	private String sign_date;
	private int get_bonus;
	private int days;
	private int ex_bonus;
	private int is_libao;
	private int is_today;

	public SignDayInfo(String accid, String sign_date, int get_bonus, int days, int ex_bonus,
			int is_libao, int is_today) {
		this.accid = accid;
		this.sign_date = sign_date;
		this.get_bonus = get_bonus;
		this.days = days;
		this.ex_bonus = ex_bonus;
		this.is_libao = is_libao;
		this.is_today = is_today;
	}

	public String getAccid() {
		return accid;
	}

	public String getSign_date() {
		return sign_date;
	}

	public int getGet_bonus() {
		return get_bonus;
	}

	public int getIs_libao() {
		return is_libao;
	}

	/**
	 * Stores any int; the class does not restrict the flag to 0 or 1.
	 */
	public void setIs_libao(int is_libao) {
		this.is_libao = is_libao;
	}

	public int getIs_today() {
		return is_today;
	}

	/**
	 * Lets a caller move the today marker on an existing cell without rebuilding it.
	 */
	public void setIs_today(int is_today) {
		this.is_today = is_today;
	}
}
