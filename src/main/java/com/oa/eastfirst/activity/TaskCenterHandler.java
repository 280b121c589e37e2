/*
 * Routes TaskCenterActivity messages by what: 0 refreshes the calendar and sign state, 1 builds
 * the task list, and 2 requests task data and refreshes sign state. Other codes are ignored.
 */
package com.oa.eastfirst.activity;

import android.os.Handler;
import android.os.Message;

// 任务中心处理器
class TaskCenterHandler extends Handler {
    final TaskCenterActivity activity;

    TaskCenterHandler(TaskCenterActivity activity) {
        super();
        this.activity = activity;
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                activity.refreshCalendar();
                activity.refreshSignState();
                break;
            case 1:
                activity.initTaskList();
                break;
            case 2:
                activity.requestTaskData();
                activity.refreshSignState();
                break;
        }
    }
}
