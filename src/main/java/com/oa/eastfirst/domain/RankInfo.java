/*
 * Value object set once by its constructor and then read through getters. The list reference is
 * kept as passed, so later changes to the caller's list show through getList, and it may be null.
 */
package com.oa.eastfirst.domain;

import java.io.Serializable;
import java.util.List;

/** A user ranking list plus the current user's own rank text. */
public class RankInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private boolean showSelf;
	private String selfValue;
	private List<UserRankInfo> list;

	public RankInfo(boolean showSelf, String selfValue, List<UserRankInfo> list) {
		this.showSelf = showSelf;
		this.selfValue = selfValue;
		this.list = list;
	}

	public boolean isShowSelf() {
		return showSelf;
	}

	public String getSelfValue() {
		return selfValue;
	}

	public List<UserRankInfo> getList() {
		return list;
	}
}
