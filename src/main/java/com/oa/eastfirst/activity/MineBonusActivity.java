/*
 * Shows the signed-in account's points total and a paged list of income or expense entries.
 * onCreate sends offline users to LoginActivity; otherwise loadBonus asks BonusHistoryRequest for
 * the total and loadDetails for page 1. The scroll listener asks for the next page, and
 * DetailCallback merges each reply into details, which BonusDetailAdapter shows. The shared
 * loading, page, hasMore and queryType fields coordinate these steps. The header switch changes
 * queryType and restarts at page 1, and the title button slides SignPanel in and out, with
 * signShown kept in step through setSignShown.
 */
package com.oa.eastfirst.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dahe.HeNanTouTiao.R;

import com.oa.eastfirst.account.request.AccountManager;
import com.oa.eastfirst.account.request.BonusDetailRequest;
import com.oa.eastfirst.account.request.BonusHistoryRequest;
import com.oa.eastfirst.account.request2.DialogCallback;
import com.oa.eastfirst.adapter.BonusDetailAdapter;
import com.oa.eastfirst.base.BaseActivity;
import com.oa.eastfirst.config.UcenterUrls;
import com.oa.eastfirst.domain.BonusDetailInfo;
import com.oa.eastfirst.sign.SignPanel;
import com.oa.eastfirst.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的积分: total points, income / expense detail (20 a page) and the sign-in panel. Opened by the
 * sign panel's points button with from = "sign".
 */
public class MineBonusActivity extends BaseActivity implements BonusDetailAdapter.OnBonusClickListener {
    /**
     * A reply with at least this many rows is taken to mean another page may exist.
     */
    static final int PAGE_SIZE = 20;

    TextView totalText, signButton;
    ListView listView;
    BonusDetailAdapter adapter;
    List<BonusDetailInfo> details = new ArrayList<BonusDetailInfo>();
    SignPanel signPanel;
    boolean signShown;

    /** 1 income, 2 expense. */
    int queryType = 1;
    int page = 1;
    /**
     * loading stops the scroll listener, which fires many times per scroll, from sending a second
     * request before the first reply arrives; hasMore comes from the last reply.
     */
    boolean loading, hasMore;
    String accid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_bonus);
        AppUtils.setActivity(this);
        AccountManager accountManager = AccountManager.getInstance(this);
        // Returns before any view or field is set up, so nothing else in this screen runs for an
        // offline user.
        if (!accountManager.isOnLine()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        accid = accountManager.getAccid();

        ((TextView) findViewById(R.id.text_titlebar_title)).setText(R.string.h8_title_bonus);
        totalText = (TextView) findViewById(R.id.tv_bonus_total);
        signButton = (TextView) findViewById(R.id.text_titlebar_right);
        signButton.setText(R.string.h8_sign);
        signButton.setVisibility(View.VISIBLE);
        listView = (ListView) findViewById(R.id.listview);
        adapter = new BonusDetailAdapter(this, details, this);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires once the last row is visible. With 21 rows, the first visible at 15 and 6
                // visible, 15 + 6 >= 21 loads page + 1. A list of one row or none never pages.
                if (hasMore && !loading && totalItemCount > 1 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadDetails(page + 1);
                }
            }
        });
        signPanel = new SignPanel(this, findViewById(R.id.rl_bonus_root), null);

        findViewById(R.id.imgbtn_titlebar_left).setOnClickListener(new MineBonusBackClickListener(this));
        signButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped before showSign so that back handling sees the panel's new
                // state.
                signShown = !signShown;
                signPanel.showSign(signShown, MineBonusActivity.this);
            }
        });

        loadBonus();
    }

    private void loadBonus() {
        new BonusHistoryRequest().requestBonusHistory(this, accid, new TotalCallback(this));
        loadDetails(1);
    }

    private void loadDetails(int newPage) {
        // Every DetailCallback outcome clears this again: success, both error forms and no
        // network.
        loading = true;
        // page advances when the request is sent, not when its reply arrives.
        page = newPage;
        new BonusDetailRequest().requestBonusDetail(this, accid, queryType, newPage,
                new DetailCallback(this, queryType, newPage));
    }

    /** SignPanel reports here when it slides out. */
    public void setSignShown(boolean shown) {
        signShown = shown;
    }

    /** SignPanel signed in from this screen: the new points show up in the total and the list. */
    public void onSignFinished() {
        loadBonus();
    }

    /** Header of the detail list: the rule link or the income / expense switch. */
    @Override
    public void onClick(View view, int id) {
        if (id == R.id.bonus_item_rule) {
            Intent intent = new Intent(this, IntegralActivity.class);
            intent.putExtra("url", UcenterUrls.pointDetail);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else {
            // Any header id other than radio_out counts as income.
            int type = id == R.id.radio_out ? 2 : 1;
            // Clicking the current type again sends no request.
            if (type != queryType) {
                queryType = type;
                loadDetails(1);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open sign panel; only a second press leaves the screen.
        if (signShown) {
            signPanel.showSign(false, this);
            return;
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    class TotalCallback extends DialogCallback {
        TotalCallback(Context context) {
            super(context, null);
        }

        @Override
        public boolean OnSucess(Object bonusall) {
            totalText.setText(String.valueOf(bonusall));
            return super.OnSucess(bonusall);
        }
    }

    class DetailCallback extends DialogCallback {
        /**
         * The type and page of the request. The type is compared with the live queryType, and the
         * page decides between replacing and appending.
         */
        final int type, requestPage;

        DetailCallback(Context context, int type, int requestPage) {
            super(context, null);
            this.type = type;
            this.requestPage = requestPage;
        }

        @Override
        public boolean OnSucess(Object result) {
            // Cleared before the stale-type check so that every reply, even a dropped one, lets
            // paging continue.
            loading = false;
            // A reply for a switched-away type is dropped.
            if (type != queryType) {
                return true;
            }
            // The reply must be a List of BonusDetailInfo. Page 1 replaces the list and later
            // pages append to it.
            List<BonusDetailInfo> list = (List<BonusDetailInfo>) result;
            if (requestPage == 1) {
                details.clear();
            }
            details.addAll(list);
            // Page 1 carries the blank header entry on top of its rows.
            hasMore = list.size() - (requestPage == 1 ? 1 : 0) >= PAGE_SIZE;
            adapter.notifyDataSetChanged();
            return super.OnSucess(result);
        }

        @Override
        public boolean onError(String msg) {
            loading = false;
            return super.onError(msg);
        }

        @Override
        public boolean onError(int code) {
            loading = false;
            return super.onError(code);
        }

        @Override
        public boolean onNotWorkError() {
            loading = false;
            return super.onNotWorkError();
        }
    }
}
