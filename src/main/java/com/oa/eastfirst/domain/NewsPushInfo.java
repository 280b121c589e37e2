/*
 * title and content have no setters, so they come only from Gson. url and time can be changed
 * later, and time is kept as a string, not a number.
 */
package com.oa.eastfirst.domain;

import java.io.Serializable;

/**
 * A pushed news message, parsed with Gson from the push payload (keys title, content, url);
 * time is set on arrival.
 */
public class NewsPushInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String title;
	private String content;
	private String url;
	private String time;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
