/*
 * Pairs a TopNewsInfo with its column name, both set only by the constructor; the selected flag is
 * the one mutable field.
 */
package com.oa.eastfirst.domain;

import java.io.Serializable;

/** A favourite article: the news item, the column it was saved from and its edit-mode selection. */
public class FavoritesItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private String column;
	private TopNewsInfo topNewsInfo;
	/**
	 * False on creation, and serialized along with the article.
	 */
	private boolean selected;

	public FavoritesItem(String column, TopNewsInfo topNewsInfo) {
		this.column = column;
		this.topNewsInfo = topNewsInfo;
	}

	public String getColumn() {
		return column;
	}

	public TopNewsInfo getTopNewsInfo() {
		return topNewsInfo;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
