/*
 * Mutable channel bean. The no-arg constructor plus setters serve field-by-field filling, and the
 * other constructors build channels in code. equals and hashCode both use name only, so channels
 * with a different type or url but the same name count once in sets and contains checks. Changing
 * the name of an object held in a HashSet or used as a HashMap key breaks later lookups, because
 * its hash bucket was chosen from the old name.
 */
package com.oa.eastfirst.domain;

import java.io.Serializable;

/**
 * A news channel (or subscribed keyword channel). Rows of the channel table and the lists the
 * channel screens pass around. Two channels are the same when their names are the same: callers
 * build the type of one channel through different key functions, the name is what they share.
 */
public class TitleInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String type;
	private String name;
	private String url;
	private int selected;
	private int search;
	private int diy;
	private int isclicked;
	private boolean needDownLoad;
	private boolean downloadsucess;

	/**
	 * Leaves strings null, int flags 0 and both booleans false.
	 */
	public TitleInfo() {
	}

	public TitleInfo(String type, String name, String url) {
		this.type = type;
		this.name = name;
		this.url = url;
	}

	/**
	 * Same as the three-argument form plus selected; the other flags stay 0.
	 */
	public TitleInfo(String type, String name, String url, int selected) {
		this(type, name, url);
		this.selected = selected;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getSelected() {
		return selected;
	}

	public void setSelected(int selected) {
		this.selected = selected;
	}

	public int getSearch() {
		return search;
	}

	public void setSearch(int search) {
		this.search = search;
	}

	public int getDiy() {
		return diy;
	}

	public void setDiy(int diy) {
		this.diy = diy;
	}

	public int getIsclicked() {
		return isclicked;
	}

	public void setIsclicked(int isclicked) {
		this.isclicked = isclicked;
	}

	public boolean isNeedDownLoad() {
		return needDownLoad;
	}

	public void setNeedDownLoad(boolean needDownLoad) {
		this.needDownLoad = needDownLoad;
	}

	public boolean isDownloadsucess() {
		return downloadsucess;
	}

	public void setDownloadsucess(boolean downloadsucess) {
		this.downloadsucess = downloadsucess;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// A SubscribtCatalogInfo is never equal here, even when it reports itself equal to this
		// channel.
		if (!(o instanceof TitleInfo)) {
			return false;
		}
		String otherName = ((TitleInfo) o).name;
		// Example: ("a", "Sports", u1) equals ("b", "Sports", u2). Two channels with null names
		// are equal.
		return name == null ? otherName == null : name.equals(otherName);
	}

	@Override
	public int hashCode() {
		return name == null ? 0 : name.hashCode();
	}

	@Override
	public String toString() {
		// Returns name, so an unnamed channel prints as null.
		return name;
	}
}
