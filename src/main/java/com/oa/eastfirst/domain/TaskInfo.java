/*
 * Fields are fixed by the constructor and read through getters. There are no setters, so a changed
 * task means building a new TaskInfo, for example when finish_nums rises.
 */
package com.oa.eastfirst.domain;

import java.io.Serializable;

/** A task of the task centre as the server describes it. */
public class TaskInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String description;
	private String detail;
	private int max_times;
	private int finish_nums;
	private int bonus;
	/**
	 * Kept as the received string; nothing here decodes it.
	 */
	private String html_base64ed;

	public TaskInfo(int id, String name, String description, String detail, int max_times,
			int finish_nums, int bonus, String html_base64ed) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.detail = detail;
		this.max_times = max_times;
		this.finish_nums = finish_nums;
		this.bonus = bonus;
		this.html_base64ed = html_base64ed;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDetail() {
		return detail;
	}

	public int getMax_times() {
		return max_times;
	}

	public int getFinish_nums() {
		return finish_nums;
	}

	public int getBonus() {
		return bonus;
	}

	public String getHtml_base64ed() {
		return html_base64ed;
	}
}
