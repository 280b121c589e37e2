/*
 * Shows a toast from any thread by moving to the main thread first, and cancels the previous toast
 * so the newest one replaces it at once; one static field holds the latest toast.
 */
package com.oa.eastfirst.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

/**
 * App toast. The duration may be a Toast constant (0/1) or milliseconds (2000, 3000):
 * 1 or anything of 3000 ms and more is shown long, the rest short.
 */
public class MToast {

    /**
     * Only touched on the main thread, because showToast hands other threads' calls over to it
     * first.
     */
    private static Toast toast;

    public static void showToast(Context context, String text, int duration) {
        showToast(context, text, duration, true);
    }

    public static void showToast(Context context, int resId, int duration) {
        showToast(context, context.getString(resId), duration, true);
    }

    /**
     * @param center true shows the toast in the middle of the screen, false at the default place
     */
    public static void showToast(final Context context, final String text, final int duration, final boolean center) {
        // Off the main thread, the same call is posted to the main looper and this call returns,
        // so the toast appears a little later.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showToast(context, text, duration, center);
                }
            });
            return;
        }
        // For example, 0 and 2000 give a short toast, while 1, 3000 and 5000 give a long one.
        int length = (duration == Toast.LENGTH_LONG || duration >= 3000) ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        // Only the latest toast stays on screen.
        if (toast != null) {
            toast.cancel();
        }
        // The application context is used so the static field never holds an activity.
        toast = Toast.makeText(context.getApplicationContext(), text, length);
        if (center) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
    }
}
