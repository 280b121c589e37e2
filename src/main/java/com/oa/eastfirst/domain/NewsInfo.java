/*
 * Mutable holder for one channel reply, built empty. stat and data stay null until their setters
 * run, so callers must check data before using it.
 */
package com.oa.eastfirst.domain;

import java.io.Serializable;
import java.util.List;

/** A loaded channel list: the reply's stat and its items. */
public class NewsInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String stat;
	private List<TopNewsInfo> data;

	public NewsInfo() {
	}

	public String getStat() {
		return stat;
	}

	public void setStat(String stat) {
		this.stat = stat;
	}

	public List<TopNewsInfo> getData() {
		return data;
	}

	public void setData(List<TopNewsInfo> data) {
		this.data = data;
	}
}
