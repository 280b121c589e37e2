/*
 * Holds one search reply built in a single constructor call, with the hits in newsList and the
 * search words both as a raw string and as a list. getNewsList creates an empty list on first use
 * when none was given, so callers can append further pages without null checks.
 */
package com.oa.eastfirst.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Result of a keyword search: the paging cursors (stkey, lastcol), the split words and the news.
 */
public class NewsSearchInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String splitwordsarr;
	private String stkey;
	private String lastcol;
	private List<String> splitword;
	private List<NewsData> newsList;

	public NewsSearchInfo(String splitwordsarr, String stkey, String lastcol,
			List<String> splitword, List<NewsData> newsList) {
		this.splitwordsarr = splitwordsarr;
		this.stkey = stkey;
		this.lastcol = lastcol;
		this.splitword = splitword;
		this.newsList = newsList;
	}

	public String getSplitwordsarr() {
		return splitwordsarr;
	}

	public String getStkey() {
		return stkey;
	}

	public String getLastcol() {
		return lastcol;
	}

	public List<String> getSplitWordList() {
		return splitword;
	}

	/** The live list: callers add to it. */
	public List<NewsData> getNewsList() {
		// This also covers setNewsList(null): the next call starts a fresh empty list.
		if (newsList == null) {
			newsList = new ArrayList<NewsData>();
		}
		return newsList;
	}

	public void setNewsList(List<NewsData> newsList) {
		this.newsList = newsList;
	}

	/** One search hit. */
	public static class NewsData implements Serializable {
		/**
		 * Fixed so that a saved result stays readable while the fields keep the same shape.
		 */
		private static final long serialVersionUID = 1L;

		private String url;
		private String title;
		private String ts;
		private String source;
		private String date;
		/**
		 * Held as given, so it is null when the constructor got null.
		 */
		private List<Image> imgList;
		private String keyword;
		/**
		 * Not set by the constructor; it stays null until setSplitWords runs.
		 */
		private List<String> splitWords;

		public NewsData(String url, String title, String ts, String source, String date,
				List<Image> imgList, String keyword) {
			this.url = url;
			this.title = title;
			this.ts = ts;
			this.source = source;
			this.date = date;
			this.imgList = imgList;
			this.keyword = keyword;
		}

		public String getUrl() {
			return url;
		}

		public String getTitle() {
			return title;
		}

		public String getTs() {
			return ts;
		}

		public String getSource() {
			return source;
		}

		public String getDate() {
			return date;
		}

		public List<Image> getImgList() {
			return imgList;
		}

		public List<String> getSplitWords() {
			return splitWords;
		}

		public void setSplitWords(List<String> splitWords) {
			this.splitWords = splitWords;
		}
	}
}
