/*
 * Stacks the state views from R.layout.loading_page and a lazily built content view in one
 * FrameLayout; showPage shows the view that page names and hides the others. show() starts a load:
 * it sets loading, runs the subclass's onLoad on a new thread, and posts the result back to the
 * main-thread Handler, where applyResult maps it to a page. The error view retries with the last
 * url. A separate notify bar is shown on demand and hidden later by a delayed task on the same
 * Handler.
 */
package com.oa.eastfirst.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.dahe.HeNanTouTiao.R;

import com.oa.eastfirst.application.BaseApplication;

/**
 * A page that loads its data off the UI thread (onLoad) and then shows the loading, error, empty
 * or successful view. The successful view comes from onSuccessedView(), built once.
 */
public abstract class LoadingPage extends FrameLayout {

    /** Result of onLoad. STATE_REFRESH: nothing to show yet, a refresh is on its way. */
    public enum ResultState {
        STATE_SUCCESSED, STATE_EMPTY, STATE_ERROR, STATE_REFRESH
    }

    private static final int PAGE_LOADING = 1;
    private static final int PAGE_ERROR = 2;
    private static final int PAGE_EMPTY = 3;
    private static final int PAGE_SUCCESS = 4;
    /**
     * The notify bar stays up for 2000 ms.
     */
    private static final long NOTIFY_SHOW_TIME = 2000L;

    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private View loadingView;
    private View errorView;
    private View emptyView;
    private View successView;
    private TextView notifyView;
    private TextView loadingText;
    private TextView errorText;
    private TextView emptyText;
    /**
     * The state the views were last set from. It starts as loading, so the constructor shows the
     * loading view.
     */
    private int page = PAGE_LOADING;
    /**
     * Only read and written on the UI thread; it is set by show and cleared when the posted result
     * runs.
     */
    private boolean loading;
    /**
     * Kept so the error view's retry repeats the same load.
     */
    private String lastUrl;

    private final Runnable hideNotifyTask = new Runnable() {
        @Override
        public void run() {
            hiddenNotifyInfo(true);
        }
    };

    public LoadingPage(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.loading_page, this, true);
        loadingView = findViewById(R.id.page_loading);
        errorView = findViewById(R.id.page_error);
        emptyView = findViewById(R.id.page_empty);
        notifyView = (TextView) findViewById(R.id.page_notify);
        loadingText = (TextView) findViewById(R.id.page_loading_text);
        errorText = (TextView) findViewById(R.id.page_error_text);
        emptyText = (TextView) findViewById(R.id.page_empty_text);
        errorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through show, so a tap while a load is running is ignored.
                show(lastUrl);
            }
        });
        // Colours are applied before the first view is shown.
        setMode();
        showPage();
    }

    /** Runs on a worker thread. */
    public abstract ResultState onLoad(String url);

    /** Runs on the UI thread, once, when there is data to show. */
    public abstract View onSuccessedView();

    /**
     * Shows the loading view and runs onLoad(url) on a worker thread; the result picks the view.
     * A call while a load is running is ignored.
     */
    public void show(final String url) {
        if (loading) {
            return;
        }
        loading = true;
        lastUrl = url;
        // The loading view covers the page only when no content is showing; a reload over visible
        // content keeps that content on screen until the result arrives.
        if (successView == null || successView.getVisibility() != View.VISIBLE) {
            page = PAGE_LOADING;
            showPage();
        }
        // Each call starts a new thread. An exception from onLoad becomes STATE_ERROR, so the
        // posted result always clears loading.
        new Thread() {
            @Override
            public void run() {
                ResultState result;
                try {
                    result = onLoad(url);
                } catch (Exception e) {
                    e.printStackTrace();
                    result = ResultState.STATE_ERROR;
                }
                final ResultState state = result;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before the result is applied, so a show triggered from here
                        // starts a new load.
                        loading = false;
                        applyResult(state);
                    }
                });
            }
        }.start();
    }

    private void applyResult(ResultState state) {
        if (state == ResultState.STATE_SUCCESSED) {
            // A reload (the error view's retry) builds the view again from the new result.
            if (successView != null) {
                removeView(successView);
                successView = null;
            }
            page = PAGE_SUCCESS;
        } else if (state == ResultState.STATE_EMPTY) {
            page = PAGE_EMPTY;
        } else if (state == ResultState.STATE_REFRESH) {
            // The list is built so the coming refresh has somewhere to go; until then it waits.
            ensureSuccessView();
            page = PAGE_LOADING;
        } else {
            // STATE_ERROR, and also a null result from onLoad, lead to the error page.
            page = PAGE_ERROR;
        }
        showPage();
    }

    /**
     * Builds the content view at most once until applyResult drops it. A null from onSuccessedView
     * leaves no content view, so a success page then shows none of the views.
     */
    private void ensureSuccessView() {
        if (successView == null) {
            successView = onSuccessedView();
            if (successView != null) {
                // The view is detached from any earlier parent first, since addView refuses a
                // child that already has one.
                if (successView.getParent() != null) {
                    ((android.view.ViewGroup) successView.getParent()).removeView(successView);
                }
                // Below the state views and the notify bar.
                addView(successView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        }
    }

    /**
     * The content view is built here only when it is about to be shown; STATE_REFRESH builds it
     * separately while keeping the loading view up.
     */
    private void showPage() {
        if (page == PAGE_SUCCESS) {
            ensureSuccessView();
        }
        loadingView.setVisibility(page == PAGE_LOADING ? View.VISIBLE : View.GONE);
        errorView.setVisibility(page == PAGE_ERROR ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(page == PAGE_EMPTY ? View.VISIBLE : View.GONE);
        if (successView != null) {
            successView.setVisibility(page == PAGE_SUCCESS ? View.VISIBLE : View.GONE);
        }
    }

    /** Applies the day or night colours (BaseApplication.isNightMode). */
    public void setMode() {
        boolean night = BaseApplication.isNightMode;
        int bg = getResources().getColor(night ? R.color.widget_bg_night : R.color.widget_bg_day);
        int text = getResources().getColor(night ? R.color.widget_hint_night : R.color.widget_hint_day);
        loadingView.setBackgroundColor(bg);
        errorView.setBackgroundColor(bg);
        emptyView.setBackgroundColor(bg);
        loadingText.setTextColor(text);
        errorText.setTextColor(text);
        emptyText.setTextColor(text);
    }

    /** Shows the waiting view, e.g. before the first refresh of an empty list. */
    public void setRefreshStateView() {
        // Changes only the views; it neither starts a load nor touches the loading flag.
        page = PAGE_LOADING;
        showPage();
    }

    /** Shows (true) or hides (false) the successful view. */
    public void showSuccessedView(boolean show) {
        if (show) {
            page = PAGE_SUCCESS;
            showPage();
        } else if (successView != null) {
            successView.setVisibility(View.GONE);
        }
    }

    /** Shows (true) or hides (false) the error view. */
    public void showErrorView(boolean show) {
        if (show) {
            page = PAGE_ERROR;
            showPage();
        } else {
            // Like the content view above, this hides only the error view and leaves page
            // unchanged.
            errorView.setVisibility(View.GONE);
        }
    }

    /** Shows a bar at the top with info (a network hint when empty) for two seconds. */
    public void showNotifyInfo(String info) {
        notifyView.setText(TextUtils.isEmpty(info) ? "网络不给力，请检查网络设置" : info);
        // Cancels a running fade-out, so the bar reappears at once.
        notifyView.clearAnimation();
        notifyView.setVisibility(View.VISIBLE);
        // Restarts the timer: a second call 1.5 s after the first keeps the bar up for 2 s from
        // the second call.
        uiHandler.removeCallbacks(hideNotifyTask);
        uiHandler.postDelayed(hideNotifyTask, NOTIFY_SHOW_TIME);
    }

    /** Hides the notify bar, fading it out when animation is true. */
    public void hiddenNotifyInfo(boolean animation) {
        // Drops any pending auto-hide, so a manual hide is not followed by a second, stale one.
        uiHandler.removeCallbacks(hideNotifyTask);
        if (notifyView.getVisibility() != View.VISIBLE) {
            return;
        }
        if (animation) {
            AlphaAnimation fade = new AlphaAnimation(1f, 0f);
            fade.setDuration(300);
            notifyView.startAnimation(fade);
        }
        notifyView.setVisibility(View.GONE);
    }
}
