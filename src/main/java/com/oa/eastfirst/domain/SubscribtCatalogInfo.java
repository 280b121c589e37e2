/*
 * Catalogue entry built once by its constructor; only isSubscribt and isSearch change later.
 * Equality has two rules. Against another entry it compares type. Against a TitleInfo it compares
 * this title with the channel name.
 */
package com.oa.eastfirst.domain;

import java.io.Serializable;

/**
 * One subscribable catalogue entry. type is its key; two entries with the same key are the same, and an
 * entry equals the channel (TitleInfo) of its title.
 */
public class SubscribtCatalogInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String title;
	private String img;
	private String type;
	private String categoryKey;
	private int order;
	private String maintype;
	private int isSubscribt;
	private int isSearch;
	private int index;

	public SubscribtCatalogInfo(String title, String img, String type, String categoryKey,
			int order, String maintype, int isSubscribt, int isSearch, int index) {
		this.title = title;
		this.img = img;
		this.type = type;
		this.categoryKey = categoryKey;
		this.order = order;
		this.maintype = maintype;
		this.isSubscribt = isSubscribt;
		this.isSearch = isSearch;
		this.index = index;
	}

	public String getTitle() {
		return title;
	}

	public String getImg() {
		return img;
	}

	public String getType() {
		return type;
	}

	public int getOrder() {
		return order;
	}

	public String getMaintype() {
		return maintype;
	}

	public int getIsSubscribt() {
		return isSubscribt;
	}

	/**
	 * Changes isSubscribt; any int is accepted.
	 */
	public void setSubscribt(int isSubscribt) {
		this.isSubscribt = isSubscribt;
	}

	public int getIsSearch() {
		return isSearch;
	}

	public void setIsSearch(int isSearch) {
		this.isSearch = isSearch;
	}

	public int getIndex() {
		return index;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// SubscribeManager.loadCatalogs and SearchView.setIsSub look catalogues up in channel lists
		if (o instanceof TitleInfo) {
			// Only this direction matches, because TitleInfo.equals accepts only TitleInfo. A
			// channel list's contains(catalog) can therefore find a match while
			// channel.equals(catalog) returns false.
			return title != null && title.equals(((TitleInfo) o).getName());
		}
		if (!(o instanceof SubscribtCatalogInfo)) {
			return false;
		}
		String otherType = ((SubscribtCatalogInfo) o).type;
		// Example: entries with type "a" and titles "x" and "y" are equal. Two entries with a null
		// type are equal too.
		return type == null ? otherType == null : type.equals(otherType);
	}

	@Override
	public int hashCode() {
		// Derived from type alone, so equal entries hash alike; a null type hashes to 0.
		return type == null ? 0 : type.hashCode();
	}
}
