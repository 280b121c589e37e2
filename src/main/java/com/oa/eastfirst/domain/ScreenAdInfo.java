/*
 * Value object whose fields are fixed by the constructor; only status, show_adv, interval and
 * download_time are readable. It is Serializable with a fixed serialVersionUID, so a stored copy
 * still deserializes while the fields stay compatible.
 */
package com.oa.eastfirst.domain;

import java.io.Serializable;

/** Splash-ad settings as fetched (DataStore "data/ad"), with the time they were downloaded. */
public class ScreenAdInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private boolean status;
	private long delay_day;
	private boolean show_adv;
	private long interval;
	private String jump_url;
	/**
	 * Passed in by the caller at construction; this class never reads the clock itself.
	 */
	private long download_time;

	public ScreenAdInfo(boolean status, long delay_day, boolean show_adv, long interval,
			String jump_url, long download_time) {
		this.status = status;
		this.delay_day = delay_day;
		this.show_adv = show_adv;
		this.interval = interval;
		this.jump_url = jump_url;
		this.download_time = download_time;
	}

	public boolean isStatus() {
		return status;
	}

	public boolean isShow_adv() {
		return show_adv;
	}

	public long getInterval() {
		return interval;
	}

	public long getDownload_time() {
		return download_time;
	}
}
