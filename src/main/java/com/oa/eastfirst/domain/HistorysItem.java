/*
 * Mutable bean for a read article's url, topic and read time. It is built empty and filled through
 * its setters, and readTime stays 0 until set.
 */
package com.oa.eastfirst.domain;

import java.io.Serializable;

/** One row of the reading history. */
public class HistorysItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private String url;
	private String topic;
	private long readTime;

	public HistorysItem() {
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public long getReadTime() {
		return readTime;
	}

	public void setReadTime(long readTime) {
		this.readTime = readTime;
	}
}
