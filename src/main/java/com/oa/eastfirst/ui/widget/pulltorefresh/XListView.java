/*
 * Adds a pull-down refresh header and a load-more footer to a ListView, each reporting to one
 * IXListViewListener. onTouchEvent measures the drag from the touch-down point: at the top it
 * sizes the header through setHeaderOffset and, on release past the header height, calls
 * startRefresh; an upward drag long enough that ends at the last row calls startLoadMore, as does
 * a tap on the footer. The caller ends a refresh with stopRefresh. Refresh starts on and load-more
 * off; the enable setters also reset the matching busy flag.
 */
package com.oa.eastfirst.ui.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.dahe.HeNanTouTiao.R;

/**
 * ListView with pull-down refresh (header row) and load-more (footer row, tap or pull up at the
 * end). Both are off until enabled; the listener gets onRefresh / onLoadMore.
 */
public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Finger travel divided by this gives the header offset.
     */
    private static final float PULL_RATIO = 2f;
    /**
     * Minimum upward travel, in raw pixels, for a release at the bottom to load more.
     */
    private static final int PULL_LOAD_DISTANCE = 50;

    private IXListViewListener listener;
    private LinearLayout headerView;
    private View headerContent;
    private ProgressBar headerProgress;
    private TextView headerHint;
    private int headerHeight;
    private LinearLayout footerView;
    private View footerContent;
    /**
     * Keeps a later setAdapter from adding the footer a second time.
     */
    private boolean footerAdded;

    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable;
    private boolean refreshing;
    private boolean loading;
    /**
     * Visible height of the header in pixels; setHeaderOffset keeps it at zero or above.
     */
    private int headerOffset;
    /**
     * Y of the touch-down, or -1 between gestures; ACTION_MOVE does not move it, so dy is the
     * total drag.
     */
    private float lastY = -1;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        headerView = (LinearLayout) inflater.inflate(R.layout.xlistview_header, this, false);
        headerContent = headerView.findViewById(R.id.xlistview_header_content);
        headerProgress = (ProgressBar) headerView.findViewById(R.id.xlistview_header_progress);
        headerHint = (TextView) headerView.findViewById(R.id.xlistview_header_hint);
        // Sets both the hidden padding and the release threshold.
        headerHeight = getResources().getDimensionPixelSize(R.dimen.refresh_header_height);
        setHeaderOffset(0);
        addHeaderView(headerView, null, false);

        footerView = (LinearLayout) inflater.inflate(R.layout.xlistview_footer, this, false);
        footerContent = footerView.findViewById(R.id.xlistview_footer_content);
        footerContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer goes in once, before the adapter is wrapped.
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(footerView, null, false);
        }
        // The footer row stays in the list; only its content is hidden while load-more is off.
        footerContent.setVisibility(pullLoadEnable ? View.VISIBLE : View.GONE);
        super.setAdapter(adapter);
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        // Disabling during a refresh closes the header without any listener call.
        if (!enable) {
            refreshing = false;
            setHeaderOffset(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        if (!enable) {
            loading = false;
        }
        footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    /** Closes the refresh header. */
    public void stopRefresh() {
        refreshing = false;
        headerProgress.setVisibility(View.GONE);
        headerHint.setText("下拉刷新");
        setHeaderOffset(0);
    }

    private void setHeaderOffset(int value) {
        headerOffset = Math.max(0, value);
        // E.g. headerHeight 120 and value 40 give top padding -80.
        headerView.setPadding(0, headerOffset - headerHeight, 0, 0);
    }

    private void startRefresh() {
        refreshing = true;
        // The header opens before the listener runs, so a listener that calls stopRefresh at once
        // still ends closed.
        setHeaderOffset(headerHeight);
        headerProgress.setVisibility(View.VISIBLE);
        headerHint.setText("正在刷新...");
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void startLoadMore() {
        // Ignored while disabled or while a call is already running, which blocks re-entry from
        // inside the listener.
        if (!pullLoadEnable || loading) {
            return;
        }
        loading = true;
        if (listener != null) {
            listener.onLoadMore();
        }
        // Cleared as soon as onLoadMore returns, so a second gesture after that calls the listener
        // again.
        loading = false;
    }

    private boolean isAtTop() {
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
    }

    private boolean isAtBottom() {
        // True when the footer, the last position, is visible; an empty list never counts.
        return getCount() > 0 && getLastVisiblePosition() == getCount() - 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (lastY < 0) {
                    lastY = ev.getY();
                }
                float dy = ev.getY() - lastY;
                // Once the header is open, an upward drag keeps being handled here so the header
                // can shrink; a negative dy clamps to 0.
                if (pullRefreshEnable && !refreshing && isAtTop() && (dy > 0 || headerOffset > 0)) {
                    // E.g. a 260 px drag gives 130, past a 120 px header, so the hint switches to
                    // the release text.
                    setHeaderOffset((int) (dy / PULL_RATIO));
                    headerHint.setText(headerOffset >= headerHeight ? "松开刷新" : "下拉刷新");
                    setSelection(0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Signed total travel since touch-down; negative means the finger moved up.
                float total = lastY < 0 ? 0 : ev.getY() - lastY;
                lastY = -1;
                // A partial pull snaps closed and a full pull starts the refresh; either way the
                // event is consumed.
                if (pullRefreshEnable && !refreshing && headerOffset > 0) {
                    if (headerOffset >= headerHeight) {
                        startRefresh();
                    } else {
                        setHeaderOffset(0);
                    }
                    return true;
                }
                // E.g. ending 80 px above the down point at the last row gives -80, and 80 > 50
                // loads more.
                if (pullLoadEnable && isAtBottom() && -total > PULL_LOAD_DISTANCE) {
                    startLoadMore();
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
