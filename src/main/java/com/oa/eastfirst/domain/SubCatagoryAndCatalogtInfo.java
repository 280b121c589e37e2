/*
 * Immutable pair of a category list and a map from category key to that category's catalogue
 * entries, both kept as passed. Java serialization of this object only succeeds when the runtime
 * list and map implementations passed in are serializable as well.
 */
package com.oa.eastfirst.domain;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/** The subscription categories and, per category key, their catalogue entries. */
public class SubCatagoryAndCatalogtInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<TitleInfo> catagoryList;
	private Map<String, List<SubscribtCatalogInfo>> catagoryAndcatalogMap;

	public SubCatagoryAndCatalogtInfo(List<TitleInfo> catagoryList,
			Map<String, List<SubscribtCatalogInfo>> catagoryAndcatalogMap) {
		this.catagoryList = catagoryList;
		this.catagoryAndcatalogMap = catagoryAndcatalogMap;
	}

	public List<TitleInfo> getCatagoryList() {
		return catagoryList;
	}

	public Map<String, List<SubscribtCatalogInfo>> getCatagoryAndcatalogMap() {
		return catagoryAndcatalogMap;
	}
}
