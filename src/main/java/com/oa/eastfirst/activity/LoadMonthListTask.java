/*
 * Fetches the monthly task list for TaskCenterActivity by posting params to UcenterUrls.taskList.
 * When the reply is null or empty, it falls back to the copy cached under task_center_month_list,
 * with an empty default when nothing is cached. Both paths end in the activity's parseTaskList. A
 * JSONException raised anywhere in the try is printed, and the run ends there.
 */
package com.oa.eastfirst.activity;

import android.text.TextUtils;

import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;

import com.oa.eastfirst.config.UcenterUrls;
import com.oa.eastfirst.net.HttpClientHelper;
import com.oa.eastfirst.util.PrefUtils;

// 装载月任务信息任务
class LoadMonthListTask implements Runnable {

    final TaskCenterActivity activity;
    /**
     * The raw list is passed unchanged to HttpClientHelper.post as the request parameters.
     */
    final CopyOnWriteArrayList params;

    LoadMonthListTask(TaskCenterActivity activity, CopyOnWriteArrayList params) {
        super();
        this.activity = activity;
        this.params = params;
    }

    /**
     * Posts params to the task list URL. A non-empty reply is parsed and then cached in
     * preferences, so a reply that does not parse leaves the cached copy.
     */
    @Override
    public void run() {
        try {
            HttpClientHelper.HttpResponse response = HttpClientHelper.post(
                    UcenterUrls.taskList,
                    this.params);
            if (response != null) {
                String s = response.getContent();
                if (!TextUtils.isEmpty(s)) {
                    activity.parseTaskList(s);
                    PrefUtils.put(activity, "task_center_month_list", s);
                } else {
                    // The fallback stores the cached JSON in taskListJson before parsing it; the
                    // fresh-reply path leaves that field alone.
                    activity.taskListJson = PrefUtils.get(
                            activity, "task_center_month_list", "");
                    activity.parseTaskList(activity.taskListJson);
                }
            } else {
                activity.taskListJson = PrefUtils.get(
                        activity, "task_center_month_list", "");
                activity.parseTaskList(activity.taskListJson);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
