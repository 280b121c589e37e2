/*
 * Plain bean with a no-arg constructor and setters; toString prints both fields, showing null for
 * any unset one.
 */
package com.oa.eastfirst.domain;

/** Reply of the change-password request. */
public class UpdateInfo {
	private String stat;
	private String msg;

	public UpdateInfo() {
	}

	public String getStat() {
		return stat;
	}

	public void setStat(String stat) {
		this.stat = stat;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	@Override
	public String toString() {
		return "UpdateInfo [stat=" + stat + ", msg=" + msg + "]";
	}
}
