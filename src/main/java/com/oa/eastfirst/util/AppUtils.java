/*
 * Gathers app-wide static helpers used across the app. getContext supplies the Application context
 * that the resource, inflate, toast and preference helpers all depend on. A lazily built
 * main-looper Handler queues the post aliases and the thread hops of the toast helpers. initApp
 * loads the text size, night mode and device id into static fields that other code reads.
 * setActivity tints the status bar for that mode. The time labels and channel-list lookups are
 * pure functions, apart from the pref write in cacheChannels.
 */
package com.oa.eastfirst.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.common.base.util.DeviceInfo;
import com.oa.eastfirst.application.BaseApplication;
import com.oa.eastfirst.domain.TitleInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * App-wide helpers: the application context, the main-thread handler, resources, toasts, time
 * labels and channel-list lookups. Callers use several names for some jobs; each name below calls
 * the one implementation of its job.
 */
public class AppUtils {

    /** Title text sizes (sp) chosen in the article options; stored in pref "text_size". */
    public static final int textSizeSmall = 15;
    /**
     * textSize starts at the normal size and is replaced in initApp by pref "text_size" when that
     * pref is stored.
     */
    public static final int textSizeNormal = 17;
    public static final int textSizeLarge = 19;
    public static final int textSizeHuge = 21;
    public static final int defaultTextSize = textSizeNormal;
    public static int textSize = textSizeNormal;

    /**
     * Opaque status bar colours for day and night, applied in setActivity.
     */
    private static final int STATUS_BAR_DAY = 0xFFD43D3D;
    private static final int STATUS_BAR_NIGHT = 0xFF1B1B1B;

    /**
     * Created on first use in getHandler and guarded by that synchronized method.
     */
    private static Handler mainHandler;

    // ---- context and threads

    public static Context getContext() {
        Context context = BaseApplication.getContext();
        if (context == null) {
            // Before BaseApplication.onCreate (or when another Application runs the code) the
            // framework's current application is used.
            try {
                // The framework's current application is obtained by reflection. Any failure
                // leaves null, and the resource helpers below dereference the result without a
                // check.
                context = (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                context = null;
            }
        }
        return context;
    }

    public static Context getAppContext() {
        return getContext();
    }

    public static synchronized Handler getHandler() {
        // The handler is rebuilt if missing or not bound to the main looper, so posts always reach
        // the UI thread.
        if (mainHandler == null || mainHandler.getLooper() != Looper.getMainLooper()) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public static Handler getMainHandler() {
        return getHandler();
    }

    /** Queues the task on the main thread. */
    public static void post(Runnable task) {
        // Always queues, even on the main thread, so the task runs after the current message
        // rather than at once.
        getHandler().post(task);
    }

    public static void postTask(Runnable task) {
        post(task);
    }

    public static void runOnUiThread(Runnable task) {
        post(task);
    }

    public static void runOnMain(Runnable task) {
        post(task);
    }

    public static void runOnMainThread(Runnable task) {
        post(task);
    }

    private static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    // ---- activity hooks (called after setContentView)

    /** Tints the status bar for the current day/night mode. */
    public static void setActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        // setStatusBarColor exists from API 21, so older devices keep their default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            if (window != null) {
                window.setStatusBarColor(BaseApplication.isNightMode ? STATUS_BAR_NIGHT : STATUS_BAR_DAY);
            }
        }
    }

    public static void setCurrentActivity(Activity activity) {
        setActivity(activity);
    }

    public static void setupActivity(Activity activity) {
        setActivity(activity);
    }

    public static void setup(Activity activity) {
        setActivity(activity);
    }

    public static void init(Activity activity) {
        setActivity(activity);
    }

    public static void bindActivity(Activity activity) {
        setActivity(activity);
    }

    public static void applyTheme(Activity activity) {
        setActivity(activity);
    }

    public static void applyStatusBar(Activity activity) {
        setActivity(activity);
    }

    /** Re-applies the mode after a day/night switch. */
    public static void refreshNightMode(Activity activity) {
        setActivity(activity);
    }

    /** Shows the update prompt for the cached update info (pref "checkinfo"). */
    public static void checkUpdate(Activity activity) {
        // Passes null when no update info has been cached.
        String checkInfo = PrefUtils.getString(getContext(), "checkinfo", null);
        UpdatePrompter.promptUpdate(activity, checkInfo);
    }

    /** Start-up set-up: text size, night mode and the device id. */
    public static void initApp() {
        Context context = getContext();
        textSize = PrefUtils.getInt(context, "text_size", defaultTextSize);
        // Any stored mode other than "day" counts as night. A missing pref defaults to day.
        BaseApplication.isNightMode = !"day".equals(PrefUtils.getString(context, "mode", "day"));
        // The device id is fetched only once and then kept in BaseApplication.imei.
        if (BaseApplication.imei == null) {
            BaseApplication.imei = getAppKey(context);
        }
    }

    /** The device id used as the app key (IMEI, else Android ID). */
    public static String getAppKey(Context context) {
        return DeviceInfo.getImei(context);
    }

    public static String getImei(Context context) {
        return getAppKey(context);
    }

    // ---- resources

    public static int getColor(int resId) {
        return getContext().getResources().getColor(resId);
    }

    public static ColorStateList getColorStateList(int resId) {
        return getContext().getResources().getColorStateList(resId);
    }

    public static Drawable getDrawable(int resId) {
        return getContext().getResources().getDrawable(resId);
    }

    public static String getString(int resId) {
        return getContext().getResources().getString(resId);
    }

    public static View inflate(int layoutId) {
        return LayoutInflater.from(getContext()).inflate(layoutId, null);
    }

    public static View inflateLayout(int layoutId) {
        return inflate(layoutId);
    }

    public static View inflateView(int layoutId) {
        return inflate(layoutId);
    }

    public static void setBackgroundRes(View view, int resId) {
        if (view != null) {
            view.setBackgroundResource(resId);
        }
    }

    public static void setViewBackground(View view, int resId) {
        setBackgroundRes(view, resId);
    }

    public static int dip2px(int dip) {
        float density = getContext().getResources().getDisplayMetrics().density;
        // The 0.5 rounds to the nearest pixel. For example, 3 dip at density 1.5 gives 4.5 + 0.5 =
        // 5.0, so 5 px.
        return (int) (dip * density + 0.5f);
    }

    // ---- messages

    public static void showToast(final String text) {
        // A Toast must be created on a looper thread, so a call from elsewhere re-posts itself to
        // the main thread and shows there.
        if (!isMainThread()) {
            post(new Runnable() {
                @Override
                public void run() {
                    showToast(text);
                }
            });
            return;
        }
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }

    /** A longer, centred toast for warnings. */
    public static void showWarning(final String text) {
        if (!isMainThread()) {
            post(new Runnable() {
                @Override
                public void run() {
                    showWarning(text);
                }
            });
            return;
        }
        Toast toast = Toast.makeText(getContext(), text, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /** Shows the tag whose text is the string resource tagId in a list row. */
    public static void showTag(TextView view, Integer tagId, boolean night) {
        if (view == null || tagId == null) {
            return;
        }
        view.setText(tagId.intValue());
        // The tag is grey at night and red by day, on a transparent background with 2 dip side
        // padding.
        int color = night ? 0xFF6B6B6B : 0xFFD43D3D;
        view.setTextColor(color);
        view.setPadding(dip2px(2), 0, dip2px(2), 0);
        view.setBackgroundColor(Color.TRANSPARENT);
    }

    // ---- time labels

    /**
     * Age of a timestamp (ms): "刚刚", "N分钟前", "N小时前", "N天前", and "三天前" from three days
     * on.
     */
    public static String formatTime(long time) {
        long diff = System.currentTimeMillis() - time;
        // A future timestamp, such as one from server clock skew, is treated as age 0 and shows
        // "刚刚".
        if (diff < 0) {
            diff = 0;
        }
        // Each unit comes from the previous one by integer division. For example, 90 minutes gives
        // hours 1, so "1小时前", and 80 hours gives days 3, so "三天前".
        long minutes = diff / 60000L;
        if (minutes < 1) {
            return "刚刚";
        }
        if (minutes < 60) {
            return minutes + "分钟前";
        }
        long hours = minutes / 60;
        if (hours < 24) {
            return hours + "小时前";
        }
        long days = hours / 24;
        if (days < 3) {
            return days + "天前";
        }
        return "三天前";
    }

    public static String formatPublishTime(long time) {
        return formatTime(time);
    }

    /**
     * Refresh label for a list: the age of the last update seen from now, or the clock time of
     * now when there was no earlier update.
     */
    public static String formatTime(long now, long lastTime) {
        if (lastTime <= 0) {
            // A new formatter is built per call, using the default locale and time zone.
            return "最近更新 " + new SimpleDateFormat("HH:mm").format(new Date(now));
        }
        // A lastTime after now counts as zero age. For example, 150 minutes gives "2小时前更新". From
        // 1440 minutes on, the month, day and time of lastTime are shown instead.
        long minutes = Math.max(0, now - lastTime) / 60000L;
        if (minutes < 1) {
            return "刚刚更新";
        }
        if (minutes < 60) {
            return minutes + "分钟前更新";
        }
        if (minutes < 24 * 60) {
            return (minutes / 60) + "小时前更新";
        }
        return "更新于 " + new SimpleDateFormat("MM-dd HH:mm").format(new Date(lastTime));
    }

    // ---- channel lists (all looked up by channel name)

    public static int indexOfTitle(List<TitleInfo> titles, String name) {
        if (titles == null || name == null) {
            return -1;
        }
        // A linear scan by exact name returns the first match, so with duplicate names the lowest
        // index wins. The result is -1 when absent or when either argument is null.
        for (int i = 0; i < titles.size(); i++) {
            if (name.equals(titles.get(i).getName())) {
                return i;
            }
        }
        return -1;
    }

    public static int indexOfTitle(String name, List<TitleInfo> titles) {
        return indexOfTitle(titles, name);
    }

    public static int indexOfChannel(List<TitleInfo> titles, String name) {
        return indexOfTitle(titles, name);
    }

    public static int indexOfName(List<TitleInfo> titles, String name) {
        return indexOfTitle(titles, name);
    }

    public static int positionOfName(String name, List<TitleInfo> titles) {
        return indexOfTitle(titles, name);
    }

    public static int findTitleIndex(List<TitleInfo> titles, String name) {
        return indexOfTitle(titles, name);
    }

    /**
     * Stores the user's channel order as pref "type_list" (names joined with no separator), the
     * value NewsPager compares against to see whether the order changed.
     */
    public static void cacheChannels(List<TitleInfo> titles) {
        if (titles == null) {
            return;
        }
        StringBuilder names = new StringBuilder();
        // Names are concatenated in list order with nothing between them. For example, channels
        // "要闻" then "本地" store "要闻本地", and any reordering changes the stored string.
        for (int i = 0; i < titles.size(); i++) {
            names.append(titles.get(i).getName());
        }
        PrefUtils.putString(getContext(), "type_list", names.toString());
    }

    public static void cacheUserTitles(List<TitleInfo> titles) {
        cacheChannels(titles);
    }
}
