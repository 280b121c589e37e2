/*
 * Has no constructor of its own, so Gson fills the fields reflectively and any missing key leaves
 * false or 0. Setters cover status, today_signed, last_sign_day, bonus and tomorrow, so callers
 * can update those after parsing. The remaining fields change only by parsing a new reply. It is
 * Serializable with a fixed serialVersionUID because it is stored inside AccountInfo.
 */
package com.oa.eastfirst.domain;

import java.io.Serializable;

/**
 * Sign-in state, parsed with Gson from the sign / sign-info replies (field names are the JSON keys)
 * and kept inside AccountInfo.
 */
public class SignInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private boolean status;
	private boolean today_signed;
	private int last_sign_day;
	private int round_num;
	private int bonus;
	private int tomorrow;
	private int today_get_bonus;
	private int tomorrow_get_bonus;
	/** server time in seconds */
	private long timestamp;
	private int open_update;

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public boolean isToday_signed() {
		return today_signed;
	}

	public void setToday_signed(boolean today_signed) {
		this.today_signed = today_signed;
	}

	public int getLast_sign_day() {
		return last_sign_day;
	}

	public void setLast_sign_day(int last_sign_day) {
		this.last_sign_day = last_sign_day;
	}

	public int getRound_num() {
		return round_num;
	}

	public int getBonus() {
		return bonus;
	}

	public void setBonus(int bonus) {
		this.bonus = bonus;
	}

	public int getTomorrow() {
		return tomorrow;
	}

	public void setTomorrow(int tomorrow) {
		this.tomorrow = tomorrow;
	}

	public int getToday_get_bonus() {
		return today_get_bonus;
	}

	public int getTomorrow_get_bonus() {
		return tomorrow_get_bonus;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public int getOpen_update() {
		return open_update;
	}
}
