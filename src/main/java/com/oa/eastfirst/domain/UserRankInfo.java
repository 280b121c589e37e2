/*
 * Immutable ranking row set by its constructor. The getter for username is getUserName. userbonus
 * is kept as a String, so callers format or parse it themselves. topType, cycleType and index are
 * plain ints with no range checks.
 */
package com.oa.eastfirst.domain;

import java.io.Serializable;

/** One row of a user ranking (top type, cycle type and position within its list). */
public class UserRankInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String username;
	private String userface;
	private String userbonus;
	private int topType;
	private int cycleType;
	private int index;

	public UserRankInfo(String username, String userface, String userbonus, int topType,
			int cycleType, int index) {
		this.username = username;
		this.userface = userface;
		this.userbonus = userbonus;
		this.topType = topType;
		this.cycleType = cycleType;
		this.index = index;
	}

	public String getUserName() {
		return username;
	}

	public String getUserface() {
		return userface;
	}

	public String getUserbonus() {
		return userbonus;
	}

	public int getTopType() {
		return topType;
	}

	public int getCycleType() {
		return cycleType;
	}

	public int getIndex() {
		return index;
	}
}
