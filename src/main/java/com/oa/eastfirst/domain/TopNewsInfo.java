/*
 * List item bean, filled either by the full constructor or by the no-arg constructor and setters.
 * Identity rests on url: equals and hashCode use it alone, so items with the same url collapse in
 * sets and contains checks whatever their other fields. The image lists are stored as passed, not
 * copied.
 */
package com.oa.eastfirst.domain;

import java.io.Serializable;
import java.util.List;

/**
 * One item of a channel list. Two items are the same article when their urls are equal.
 */
public class TopNewsInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String date;
	private int ispicnews;
	private List<Image> lbimg;
	private List<Image> miniimg;
	private int miniimg_size;
	private String rowkey;
	private String source;
	private String summary;
	private String topic;
	private String type;
	private String url;
	private int hotnews;
	private int isnxw;
	private int isJian;
	private int isvideo;
	private String recommendtype;

	public TopNewsInfo() {
	}

	/**
	 * All sixteen values are taken in order and stored without checks, so any string or list may
	 * be null.
	 */
	public TopNewsInfo(String date, int ispicnews, List<Image> lbimg, List<Image> miniimg,
			int miniimg_size, String rowkey, String source, String summary, String topic,
			String type, String url, int hotnews, int isnxw, int isJian, int isvideo,
			String recommendtype) {
		this.date = date;
		this.ispicnews = ispicnews;
		this.lbimg = lbimg;
		this.miniimg = miniimg;
		this.miniimg_size = miniimg_size;
		this.rowkey = rowkey;
		this.source = source;
		this.summary = summary;
		this.topic = topic;
		this.type = type;
		this.url = url;
		this.hotnews = hotnews;
		this.isnxw = isnxw;
		this.isJian = isJian;
		this.isvideo = isvideo;
		this.recommendtype = recommendtype;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setIspicnews(int ispicnews) {
		this.ispicnews = ispicnews;
	}

	public List<Image> getMiniimg() {
		return miniimg;
	}

	public void setMiniimg_size(int miniimg_size) {
		this.miniimg_size = miniimg_size;
	}

	public String getRowkey() {
		return rowkey;
	}

	public String getSource() {
		return source;
	}

	public String getSummary() {
		return summary;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Changes identity: an item already in a HashSet or used as a HashMap key is no longer found
	 * after its url changes.
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	public String getRecommendtype() {
		return recommendtype;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof TopNewsInfo)) {
			return false;
		}
		String otherUrl = ((TopNewsInfo) o).url;
		// Example: two items with url "u" but different topics are equal. Two items with a null
		// url are equal.
		return url == null ? otherUrl == null : url.equals(otherUrl);
	}

	@Override
	public int hashCode() {
		// Uses the url alone, matching equals; a null url hashes to 0.
		return url == null ? 0 : url.hashCode();
	}
}
