/*
 * Mutable bean with a public no-arg constructor and setters for nearly every field, so it can be
 * filled by Gson or field by field and then stored inside AccountInfo by Java serialization. The
 * day list, data, holds SignDayInfo cells. Getters return the stored references, not copies, so
 * changes made through them alter this object.
 */
package com.oa.eastfirst.domain;

import java.io.Serializable;
import java.util.ArrayList;

/** Sign-in data of the current month (task centre), kept inside AccountInfo. */
public class SignMonthInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private boolean status;
	private boolean today_signed;
	private int last_sign_day;
	/**
	 * Dates are kept as strings exactly as received; nothing here parses or checks their format.
	 */
	private String this_month_first_day;
	private String this_month_last_day;
	private String today;
	private int round_num;
	private int open_update;
	private String last_version;
	/**
	 * Stored as the received text; no Base64 decoding happens in this class.
	 */
	private String html_base64ed;
	private long timestamp;
	private int today_get_bonus;
	private int tomorrow_get_bonus;
	/**
	 * Declared as ArrayList, a Serializable type, and SignDayInfo is Serializable too, so the
	 * whole month can be written out. It is null until set.
	 */
	private ArrayList<SignDayInfo> data;

	public SignMonthInfo() {
	}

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

	public String getThis_month_first_day() {
		return this_month_first_day;
	}

	public void setThis_month_first_day(String this_month_first_day) {
		this.this_month_first_day = this_month_first_day;
	}

	public void setThis_month_last_day(String this_month_last_day) {
		this.this_month_last_day = this_month_last_day;
	}

	public String getToday() {
		return today;
	}

	public void setToday(String today) {
		this.today = today;
	}

	public int getRound_num() {
		return round_num;
	}

	public void setRound_num(int round_num) {
		this.round_num = round_num;
	}

	public int getOpen_update() {
		return open_update;
	}

	public void setOpen_update(int open_update) {
		this.open_update = open_update;
	}

	public void setLast_version(String last_version) {
		this.last_version = last_version;
	}

	public String getHtml_base64ed() {
		return html_base64ed;
	}

	public void setHtml_base64ed(String html_base64ed) {
		this.html_base64ed = html_base64ed;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public int getToday_get_bonus() {
		return today_get_bonus;
	}

	public void setToday_get_bonus(int today_get_bonus) {
		this.today_get_bonus = today_get_bonus;
	}

	public int getTomorrow_get_bonus() {
		return tomorrow_get_bonus;
	}

	public void setTomorrow_get_bonus(int tomorrow_get_bonus) {
		this.tomorrow_get_bonus = tomorrow_get_bonus;
	}

	public ArrayList<SignDayInfo> getData() {
		return data;
	}

	/**
	 * Stores the given list itself, so a caller that keeps adding to it changes this object's
	 * days.
	 */
	public void setData(ArrayList<SignDayInfo> data) {
		this.data = data;
	}
}
