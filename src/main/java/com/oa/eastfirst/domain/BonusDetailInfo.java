/*
 * Read-only record of one points-history row: the constructor sets every field once, and only mem,
 * dt and bonusText have getters.
 */
package com.oa.eastfirst.domain;

import java.io.Serializable;

/** One row of the points history (income or spending). */
public class BonusDetailInfo implements Serializable {
	/**
	 * Fixed so that stored copies stay readable while the fields keep the same shape.
	 */
	private static final long serialVersionUID = 1L;

	private String mem;
	private long dt;
	private int detailtype;
	private int actiontype;
	private String bonusText;
	private String mem02;

	public BonusDetailInfo(String mem, long dt, int detailtype, int actiontype, String bonusText,
			String mem02) {
		this.mem = mem;
		this.dt = dt;
		this.detailtype = detailtype;
		this.actiontype = actiontype;
		this.bonusText = bonusText;
		this.mem02 = mem02;
	}

	public String getMem() {
		return mem;
	}

	public long getDt() {
		return dt;
	}

	public String getBonusText() {
		return bonusText;
	}
}
