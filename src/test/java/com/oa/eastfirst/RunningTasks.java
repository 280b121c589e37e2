/*
 * Keeps Robolectric's ActivityManager task list in step with the app. Once install registers an
 * instance on the application, every resumed activity replaces the shadow's list with a single
 * task whose base and top are that activity. Other lifecycle events leave the list alone, so after
 * a pause the list still names the last resumed activity until another one resumes.
 */
package com.oa.eastfirst;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.Collections;

import org.robolectric.RuntimeEnvironment;

/**
 * The device's task list for ActivityManager.getRunningTasks, which Robolectric leaves empty: the app's
 * task with the last resumed activity on top, as a device reports it to the app itself.
 */
public final class RunningTasks implements Application.ActivityLifecycleCallbacks {

    /**
     * Private, so the only instance is the one install creates and registers.
     */
    private RunningTasks() {
    }

    /** Called by AppTestRunner in the sandbox once the application is set up. */
    public static void install() {
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new RunningTasks());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The list is replaced, not appended to, so it always holds exactly one task naming the
        // activity that resumed most recently.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = activity.getComponentName();
        task.topActivity = activity.getComponentName();
        ActivityManager am = (ActivityManager) activity.getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
