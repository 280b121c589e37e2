/*
 * Item click handler for the task list. It looks up the task at the clicked position and, if it
 * has info, starts the invite share for row id 6 or opens the rule page built from
 * getHtml_base64ed().
 */
package com.oa.eastfirst.activity;

import android.view.View;
import android.widget.AdapterView;

import com.oa.eastfirst.domain.TaskInfo;
import com.oa.eastfirst.util.AppUtils;

/**
 * 任务列表项目点击事件
 */
class TaskItemClickListener implements AdapterView.OnItemClickListener {

	final TaskCenterActivity activity;

	TaskItemClickListener(TaskCenterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// taskEntities must hold an entry at position, or get throws.
		TaskInfo taskInfo = activity.taskEntities.get(position).getInfo();
		if (taskInfo == null) {
			AppUtils.showToast("网络连接失败");
		} else {
			// The row id, not the position, picks the branch.
			switch ((int) id) {
				case 6:
					activity.shareInvite();
					break;
				default:
					activity.openRuleHtml(taskInfo.getHtml_base64ed());
					break;
			}
		}
	}

}
