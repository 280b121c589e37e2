/*
 * A base screen that listens for account events, tracks when the app goes to the background, and
 * shows a full-screen ad over the layout when the app comes back after a set interval. onStop
 * checks whether the app's process is still in the foreground and, if not, saves the time.
 * onResume then compares the current time with that saved time plus the interval. The static
 * mIsAppOnForeground flag links these two steps across every BaseActivity instance. The activity
 * is registered as an AccountManager observer between onCreate and onDestroy. update shows dialogs
 * only when this activity is on top, then passes each event to the subclass hook.
 */
package com.oa.eastfirst.base;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.dahe.HeNanTouTiao.R;

import com.oa.eastfirst.account.request.AccountManager;
import com.oa.eastfirst.account.request.ScreenAdManager;
import com.oa.eastfirst.activity.NotifyNewsDetailActivity;
import com.oa.eastfirst.application.BaseApplication;
import com.oa.eastfirst.config.AppUrls;
import com.oa.eastfirst.config.PointUrls;
import com.oa.eastfirst.dialog.ConfirmDialog;
import com.oa.eastfirst.dialog.PushDialog;
import com.oa.eastfirst.domain.NewsPushInfo;
import com.oa.eastfirst.message.MessageManager;
import com.oa.eastfirst.util.AppUtils;
import com.oa.eastfirst.util.PrefUtils;
import com.oa.eastfirst.util.helper.MallUrlBuilder;
import com.oa.eastfirst.util.helper.ScreenAdViewHelper;
import com.oa.eastfirst.listener.AdCloseCallback;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class BaseActivity extends FragmentActivity implements Observer {

    /**
     * Replaced with a new dialog each time showRegisterSuccessDialog runs.
     */
    ConfirmDialog gotoShopDialog;  //前往商城弹出框
    /**
     * Guards the mall button against repeated taps: set true before the background thread starts,
     * then overwritten with the result of openMall, so a false result allows another tap.
     */
    boolean isRlMallClicked;

    /**
     * Subclasses can set this false so their screen never gets the ad overlay.
     */
    protected boolean canShowAd = true;
    /**
     * Static, so all instances share it: onStop sets it false once the process is no longer
     * foreground, and the next onResume reads it and sets it back to true.
     */
    public static boolean mIsAppOnForeground = true;
    ScreenAdViewHelper helper;
    ViewGroup rootView;
    View screenAdView;
    PushDialog pushDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must be paired with the deleteObserver call in onDestroy.
        AccountManager.getInstance(this).addObserver(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the observer stops the AccountManager singleton from holding and notifying this
        // destroyed activity.
        AccountManager.getInstance(this).deleteObserver(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Cleared again in onPause.
        BaseApplication.isForeground = true;
        // The mode defaults to "day". Any other stored value sets isNightMode to true.
        if ("day".equals(PrefUtils.getString(this, "mode", "day"))) {

            BaseApplication.isNightMode = false;
        } else {

            BaseApplication.isNightMode = true;
        }
        // 从后台回到前台且超过广告间隔时显示开屏广告
        if (!mIsAppOnForeground) {

            mIsAppOnForeground = true;
            // A default of 0 means that, with no saved time, only hasAdToShow decides.
            long last_ad_time = PrefUtils.getLong(this, "last_show_ad_time", 0);
            // The default is 6*60*60*1000 = 21,600,000 ms; for example, with a saved time of
            // 1,000,000 the ad qualifies once the current time is at least 22,600,000.
            long ad_interval = PrefUtils.getLong(this, "ad_show_interval", 6 * 60 * 60 * 1000);
            long current_time = System.currentTimeMillis();
            boolean canshow = ScreenAdManager.getInstance(this).hasAdToShow() && (current_time >= last_ad_time + ad_interval);

            // Runs on every return from the background, even when no ad is shown.
            MessageManager.getInstance(AppUtils.getContext()).onAppForeground();
            if (canShowAd && canshow) {
                // The ad view is added again once the last one was dismissed, which detaches it and
                // nulls the helper's views.
                if (screenAdView == null || screenAdView.getParent() == null) {
                    // The first child of the content frame is the root of this activity's own
                    // layout.
                    rootView = (ViewGroup) ((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
                    helper = new ScreenAdViewHelper(this);
                    screenAdView = helper.createView();
                    // In overlay layouts, the view added last is drawn on top of its siblings;
                    // other layouts get it at index 0 instead.
                    if (rootView instanceof RelativeLayout || rootView instanceof FrameLayout) {
                        rootView.addView(screenAdView);
                    } else {
                        rootView.addView(screenAdView, 0);
                    }
                }
                Log.e("TAG", "mIsAppOnForeground===>" + mIsAppOnForeground);
                // If the earlier ad view is still attached, the existing helper is reused.
                helper.show();
                // Hides the ad after 3000 ms; the callback does nothing.
                helper.dismissLater(3000, new AdCloseCallback() {
                    @Override
                    public void callBack() {
                    }
                });

            }
        }
    }

    @Override
    protected void onStart() {
        Log.e("tag", "top=======>onStart");
        super.onStart();
    }

    @Override
    protected void onPause() {
        Log.e("tag", "top=======>onPause");
        super.onPause();
        BaseApplication.isForeground = false;
    }

    @Override
    protected void onStop() {
        Log.e("tag", "top=======>onStop");
        super.onStop();
        // Checked after super.onStop, so switching to another screen of this app while the process
        // stays foreground does not count as going to the background.
        mIsAppOnForeground = isAppOnForeground();
        if (!mIsAppOnForeground) {

            // The time the app went to the background; the next onResume measures the ad interval
            // from it.
            PrefUtils.putLong(this, "last_show_ad_time", System.currentTimeMillis());
        }

    }

    /**
     * Compares the top activity of the most recent task with this class by substring match on the
     * local class name.
     */
    public boolean isTopActivity() {
        boolean isTop = false;
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        if (cn.getClassName().contains(getLocalClassName())) {
            isTop = true;
        }
        return isTop;
    }

    public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device

        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();

        // A null list is treated as not in the foreground.
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    public void update(Observable observable, Object o) {

        // Only the activity on top shows a dialog, so several open instances do not each pop one.
        if (isTopActivity()) {
            // Unboxes the argument, so observers must be notified with an Integer.
            int code = (int) o;
            if (code == 7) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The point count is read when the delayed task runs, 1000 ms later, not
                        // when the event arrives.
                        showRegisterSuccessDialog("恭喜您获得注册有礼活动赠送的" + AccountManager.getInstance(BaseActivity.this).newUserPoints + "积分");
                    }
                }, 1000);
            }
            if (code == -20) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showPushDialog(AccountManager.getInstance(BaseActivity.this).newsPushInfo);
                        // Set after the dialog is shown, so the flag is only raised once the push
                        // has been displayed.
                        AccountManager.getInstance(BaseActivity.this).needsRefresh = true;
                    }
                }, 500);

            }
        }
        // Every instance passes every event to the hook, whether or not it is on top.
        update(o);
    }

    /**
     * An empty default; subclasses override it to react to account events.
     */
    protected void update(Object o) {


    }

    public void showRegisterSuccessDialog(String msg) {
        gotoShopDialog = new ConfirmDialog(this);
        gotoShopDialog.setCanceledOnTouchOutside(false);
        gotoShopDialog.setMessage(msg);
        gotoShopDialog.setConfirmText("去商城");
        gotoShopDialog.setCancelText("取消");
        gotoShopDialog.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
            @Override
            public void onSureClick(View v) {
                if (isRlMallClicked) {
                    return;
                }
                isRlMallClicked = true;
                // openMall runs off the main thread.
                new Thread() {
                    public void run() {
                        final MallUrlBuilder builder = new MallUrlBuilder(BaseActivity.this);
                        isRlMallClicked = builder.openMall(PointUrls.autoLoginUrl);
                    }
                }.start();

            }
        });
        gotoShopDialog.show();
    }

    public void showPushDialog(final NewsPushInfo info) {

        final PushDialog.Builder builder = new PushDialog.Builder(this);
        builder.setPushInfo(info);
        builder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                switch (view.getId()) {
                    case R.id.btn_ok:
                        intent = new Intent(BaseActivity.this, NotifyNewsDetailActivity.class);
                        // The URL is saved in preferences as well as passed as the intent data.
                        PrefUtils.putString(AppUtils.getContext(), AppUrls.notifyUrlKey, info.getUrl()); // 通知新闻链接
                        intent.setData(Uri.parse(info.getUrl()));
                        intent.putExtra("type", "notify");
                        intent.putExtra("notify", "notify");
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
                // The dialog closes on any click, not only the OK button.
                pushDialog.dismiss();
            }
        });
        // Closes a dialog that is still showing before the field is replaced, so only one push
        // dialog is visible.
        if (pushDialog != null && pushDialog.isShowing()) {
            pushDialog.dismiss();
        }
        pushDialog = builder.create();
        pushDialog.show();
    }

}
