/*
 * Runnable that only calls the activity's requestTaskData.
 */
package com.oa.eastfirst.activity;

/**
 * 刷新任务数据
 */
class TaskRefreshRunnable implements Runnable {

	final TaskCenterActivity activity;

	TaskRefreshRunnable(TaskCenterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.requestTaskData();
	}

}
