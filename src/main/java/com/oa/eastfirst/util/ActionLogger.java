/*
 * Collects reading statistics in static counters shared by all threads. Each list open adds one,
 * and the time between onActivityCreate and onActivityDestroy of a reading screen adds
 * milliseconds. flush() takes and resets both counters under the class lock, then sends them
 * through ReportHelper as one "opens:seconds" record.
 */
package com.oa.eastfirst.util;

import android.app.Activity;

import com.oa.eastfirst.util.helper.ReportHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts article opens and reading time, and reports them as one click-stat record on flush().
 */
public class ActionLogger {

    private static int openCount = 0;
    private static long readMillis = 0;
    /**
     * Keyed by the Activity instance, and the entry is removed on destroy. A screen destroyed
     * without a create adds no time.
     */
    private static final Map<Activity, Long> startTimes = new HashMap<Activity, Long>();

    /** One article opened from a list. */
    public static synchronized void record() {
        openCount++;
    }

    public static void logAction() {
        record();
    }

    /** Start of a reading screen. */
    public static synchronized void onActivityCreate(Activity activity) {
        startTimes.put(activity, System.currentTimeMillis());
    }

    /** End of a reading screen: its time is added to the log. */
    public static synchronized void onActivityDestroy(Activity activity) {
        Long start = startTimes.remove(activity);
        if (start != null) {
            // Clamped at zero so a clock set back cannot subtract time.
            readMillis += Math.max(0, System.currentTimeMillis() - start);
        }
    }

    /** Sends what was logged since the last flush ("opens:seconds") and starts over. */
    public static void flush() {
        int opens;
        long seconds;
        synchronized (ActionLogger.class) {
            if (openCount == 0 && readMillis == 0) {
                return;
            }
            opens = openCount;
            // Milliseconds are truncated to whole seconds, so 2500 ms reports 2 and the remaining
            // 500 ms are dropped by the reset.
            seconds = readMillis / 1000;
            openCount = 0;
            readMillis = 0;
        }
        // Sent outside the lock, so a slow report does not block record() or the activity hooks.
        ReportHelper.report("NewsRead", opens + ":" + seconds);
    }
}
