/*
 * Turns a ListView into a news list whose first row holds a collapsible refresh area and a search
 * bar. onTouchEvent drives a small state machine (done, pull, release, refreshing) that moves the
 * header's top padding through setOffset and rewrites its texts through updateHeader; letting go
 * in the release state calls onRefreshing. The owner ends every refresh with setRefreshFinshed,
 * which shows a hint, stores the time label under the channel key, and closes the header after a
 * delay through collapseTask on the main-thread handler. That handler is also returned by
 * getHandler, so message 0 opens the refreshing header without a gesture.
 */
package com.oa.eastfirst.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.dahe.HeNanTouTiao.R;

import com.oa.eastfirst.application.BaseApplication;
import com.oa.eastfirst.util.AppUtils;
import com.oa.eastfirst.util.PrefUtils;

/**
 * News list with one header row (position 0): a pull-to-refresh area, hidden above the top, and a
 * search bar. The "last refreshed" label is the preference "refresh_time_format" + channelId.
 * Message 0 sent to getHandler() shows the refreshing state without calling the listener (the
 * caller loads the data itself).
 */
public class RefreshListview extends ListView {

    public interface OnRefreshListener {
        void onRefreshing();

        void onNotifyViewShow(String refreshLabel);

        void onNotifyViewHidden(boolean isScrollUp);
    }

    public interface OnSearchListener {
        void onSearchClick();
    }

    private static final int STATE_DONE = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;
    /**
     * Finger travel is divided by this, so the header moves half as far as the finger; e.g. a 200
     * px drag gives an offset of 100.
     */
    private static final float PULL_RATIO = 2f;
    /**
     * Milliseconds the finish hint stays visible before collapseTask closes the header.
     */
    private static final long HINT_SHOW_TIME = 1000L;

    private final String channelId;
    private final LinearLayout headerView;
    private final View refreshArea;
    private final View searchBar;
    private final TextView searchText;
    private final ProgressBar progressBar;
    private final TextView stateText;
    private final TextView timeText;
    private final int headerHeight;
    /**
     * One of the STATE_ constants; STATE_REFRESHING blocks all pull handling until
     * setRefreshFinshed or collapseTask sets STATE_DONE.
     */
    private int state = STATE_DONE;
    /**
     * setOffset keeps this at zero or above, but onTouchEvent writes it directly with a negative
     * value while the user drags up from the list end; ACTION_UP clamps it back to zero.
     */
    private int offset;
    /**
     * Y where the list was found at its top during this gesture, or -1 while no top-anchored pull
     * is tracked.
     */
    private float startY = -1;
    /**
     * Y where the last news row was found visible during this gesture, or -1; it only feeds the
     * negative offset.
     */
    private float endY = -1;
    private OnRefreshListener refreshListener;
    private OnSearchListener searchListener;

    /**
     * Bound to the main looper so header changes from messages and delayed runnables run on the UI
     * thread; message codes other than 0 are ignored.
     */
    private final Handler refreshHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // Jumps back to row 0 so the opened header is actually on screen.
                setSelection(0);
                showRefreshing();
            }
        }
    };

    /**
     * Last step of every refresh: back to done, header hidden, and the listener told with
     * isScrollUp false.
     */
    private final Runnable collapseTask = new Runnable() {
        @Override
        public void run() {
            state = STATE_DONE;
            setOffset(0);
            updateHeader();
            if (refreshListener != null) {
                refreshListener.onNotifyViewHidden(false);
            }
        }
    };

    public RefreshListview(Context context, String channelId) {
        super(context);
        this.channelId = channelId;
        // Inflated against this list only for layout params; it becomes a non-selectable header
        // row further down.
        headerView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.refresh_listview_header, this, false);
        refreshArea = headerView.findViewById(R.id.refresh_header);
        searchBar = headerView.findViewById(R.id.refresh_search_bar);
        searchText = (TextView) headerView.findViewById(R.id.refresh_search_text);
        progressBar = (ProgressBar) headerView.findViewById(R.id.refresh_progress);
        stateText = (TextView) headerView.findViewById(R.id.refresh_state_text);
        timeText = (TextView) headerView.findViewById(R.id.refresh_time_text);
        // Full header height; setOffset hides exactly this many pixels, and a pull of this size or
        // more reaches the release state.
        headerHeight = getResources().getDimensionPixelSize(R.dimen.refresh_header_height);
        searchBar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchListener != null) {
                    searchListener.onSearchClick();
                }
            }
        });
        // Starts fully hidden, with top padding of minus the header height.
        setOffset(0);
        addHeaderView(headerView, null, false);
        updateNightView();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setOnSearchListener(OnSearchListener listener) {
        this.searchListener = listener;
    }

    @Override
    public Handler getHandler() {
        return refreshHandler;
    }

    /** How far the refresh area is pulled into view, in pixels; negative while pulled up past the last row. */
    public int getOffset() {
        return offset;
    }

    /**
     * Ends a refresh: on success the "last refreshed" label is renewed; hint is shown in the header
     * for a moment, then the header closes.
     */
    public void setRefreshFinshed(boolean success, String hint) {
        // A collapse still pending from an earlier finish is dropped so it cannot close the header
        // early.
        refreshHandler.removeCallbacks(collapseTask);
        if (success) {
            // The stored refresh_time (now when absent) and the current time go to
            // AppUtils.formatTime; the result becomes the label that getRefreshLabel reads.
            long last = PrefUtils.getLong(getContext(), "refresh_time" + channelId, System.currentTimeMillis());
            PrefUtils.putString(getContext(), "refresh_time_format" + channelId,
                    AppUtils.formatTime(System.currentTimeMillis(), last));
        }
        state = STATE_DONE;
        progressBar.setVisibility(View.GONE);
        // A null or empty hint falls back to the default finished text, while the listener below
        // still gets the raw hint.
        stateText.setText(TextUtils.isEmpty(hint) ? "刷新完成" : hint);
        timeText.setText(getRefreshLabel());
        if (refreshListener != null) {
            refreshListener.onNotifyViewShow(hint);
        }
        // With the header open, the hint stays for HINT_SHOW_TIME; if it is already hidden, the
        // collapse runs at once on this thread.
        if (offset > 0) {
            refreshHandler.postDelayed(collapseTask, HINT_SHOW_TIME);
        } else {
            collapseTask.run();
        }
    }

    /**
     * Reads the global night flag on each call, so it must be called again after the mode changes;
     * the hint colour is shared by the search text and the time label.
     */
    public void updateNightView() {
        boolean night = BaseApplication.isNightMode;
        int bg = getResources().getColor(night ? R.color.widget_header_bg_night : R.color.widget_header_bg_day);
        refreshArea.setBackgroundColor(bg);
        searchBar.setBackgroundColor(bg);
        searchText.setBackgroundColor(getResources().getColor(night ? R.color.widget_bg_night : R.color.widget_bg_day));
        int hint = getResources().getColor(night ? R.color.widget_hint_night : R.color.widget_hint_day);
        searchText.setTextColor(hint);
        timeText.setTextColor(hint);
        stateText.setTextColor(getResources().getColor(night ? R.color.widget_text_night : R.color.widget_text_day));
    }

    private String getRefreshLabel() {
        String label = PrefUtils.getString(getContext(), "refresh_time_format" + channelId, "");
        // Returns an empty string, not the prefix alone, when no refresh has been recorded for
        // this channel.
        return TextUtils.isEmpty(label) ? "" : "上次更新：" + label;
    }

    private void setOffset(int value) {
        // Negative values clamp to 0; e.g. headerHeight 120 and offset 50 give top padding -70,
        // showing the lower 50 px of the header.
        offset = Math.max(0, value);
        headerView.setPadding(0, offset - headerHeight, 0, 0);
    }

    private void showRefreshing() {
        // Cancels a pending collapse first, else a finish posted earlier would close the header in
        // the middle of this refresh.
        refreshHandler.removeCallbacks(collapseTask);
        state = STATE_REFRESHING;
        setOffset(headerHeight);
        updateHeader();
    }

    private void updateHeader() {
        progressBar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
        // Done and pull share the pull text; only the refreshing state shows the spinner.
        if (state == STATE_PULL || state == STATE_DONE) {
            stateText.setText("下拉刷新");
        } else if (state == STATE_RELEASE) {
            stateText.setText("松开刷新");
        } else {
            stateText.setText("正在刷新...");
        }
        timeText.setText(getRefreshLabel());
    }

    private boolean isAtTop() {
        // True when row 0 is first visible and its top is not scrolled above the list edge; an
        // empty layout counts as top.
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
    }

    /** The last news row is on screen (the adapter's last row is its load-more footer). */
    private boolean isAtEnd() {
        // getCount includes the header row and the footer, so with 10 news items it is 12 and
        // position 10, the last news row, must be visible.
        return getLastVisiblePosition() >= getCount() - 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture anchors only at an edge it starts on; -1 means that edge has not
                // been reached yet.
                startY = isAtTop() ? ev.getY() : -1;
                endY = isAtEnd() ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // While refreshing, the list scrolls normally and no pull is tracked.
                if (state == STATE_REFRESHING) {
                    break;
                }
                // A drag that reaches the end only mid-gesture anchors there; moving above the
                // anchor makes offset negative, e.g. 60 px up gives -30, readable through
                // getOffset.
                if (endY < 0) {
                    endY = isAtEnd() ? ev.getY() : -1;
                } else if (ev.getY() < endY) {
                    offset = (int) ((ev.getY() - endY) / PULL_RATIO);
                }
                // Same late anchoring at the top; the move that first finds the top only records
                // startY.
                if (startY < 0) {
                    startY = isAtTop() ? ev.getY() : -1;
                    break;
                }
                // E.g. 300 px below the anchor gives 150, which with a 120 px header means the
                // release state.
                int pulled = (int) ((ev.getY() - startY) / PULL_RATIO);
                if (pulled > 0) {
                    if (state == STATE_DONE) {
                        // A new pull during the finish hint cancels its pending collapse so the
                        // drag owns the header.
                        refreshHandler.removeCallbacks(collapseTask);
                    }
                    setOffset(pulled);
                    state = pulled >= headerHeight ? STATE_RELEASE : STATE_PULL;
                    updateHeader();
                    // Keeping row 0 selected and consuming the event stops the rows from scrolling
                    // under the finger while the header grows.
                    setSelection(0);
                    return true;
                } else if (state == STATE_PULL || state == STATE_RELEASE) {
                    state = STATE_DONE;
                    setOffset(0);
                    updateHeader();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startY = -1;
                endY = -1;
                // Drops the negative pull-up value once the gesture ends.
                offset = Math.max(0, offset);
                if (state == STATE_RELEASE) {
                    // The header opens before the listener starts loading; the listener must later
                    // call setRefreshFinshed to leave this state.
                    showRefreshing();
                    if (refreshListener != null) {
                        refreshListener.onRefreshing();
                    }
                    return true;
                } else if (state == STATE_PULL) {
                    state = STATE_DONE;
                    setOffset(0);
                    updateHeader();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
