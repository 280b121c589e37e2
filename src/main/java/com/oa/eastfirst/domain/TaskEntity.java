/*
 * Immutable row pairing local int values for id, icon, name, point and detail with the server's
 * TaskInfo; name, point and detail are ints rather than text. info is kept as passed and may be
 * null.
 */
package com.oa.eastfirst.domain;

/** A row of the task list: fixed id, icon, name, points and detail resources plus server info. */
public class TaskEntity {
	private int id;
	private int icon;
	private int name;
	private int point;
	private int detail;
	private TaskInfo info;

	public TaskEntity(int id, int icon, int name, int point, int detail, TaskInfo info) {
		this.id = id;
		this.icon = icon;
		this.name = name;
		this.point = point;
		this.detail = detail;
		this.info = info;
	}

	public int getId() {
		return id;
	}

	public int getIcon() {
		return icon;
	}

	public int getName() {
		return name;
	}

	public int getPoint() {
		return point;
	}

	public int getDetail() {
		return detail;
	}

	public TaskInfo getInfo() {
		return info;
	}
}
