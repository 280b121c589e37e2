/*
 * Shows one ranking list, chosen by two radio groups (rank type and time span), and reloads
 * whenever either changes. init must run after construction: it binds the views, sets the default
 * checks before attaching the listeners so the defaults do not trigger a load, and applies the day
 * or night colours. initNews shows a shared loading dialog and passes the current selection to
 * RankLoader with a RankCallback that remembers it. The callback then fills the list, the empty
 * text and the user's own value, or shows a failure text.
 */
package com.oa.eastfirst.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.dahe.HeNanTouTiao.R;

import com.oa.eastfirst.account.request.AccountManager;
import com.oa.eastfirst.account.request.RankLoader;
import com.oa.eastfirst.account.request2.DialogCallback;
import com.oa.eastfirst.adapter.UserRankAdapter;
import com.oa.eastfirst.application.BaseApplication;
import com.oa.eastfirst.domain.RankInfo;
import com.oa.eastfirst.ui.widget.WProgressDialog;
import com.oa.eastfirst.util.AppUtils;

/**
 * The ranks tab's user ranking: share / read / points ranks for yesterday, the week or all time,
 * plus the user's own value when the server shows it.
 */
public class UserRankView extends LinearLayout {

    /** A loading dialog is showing (RanksView dismisses it when switching tabs). */
    public boolean isShowing;

    private Context context;
    private View rootView;
    private RadioGroup typeGroup, cycleGroup;
    private ListView listView;
    private TextView selfText, emptyText;
    private Dialog loadingDialog;
    /** 1 share, 2 read, 3 points (also the UserRankAdapter mode). */
    private int topType = 1;
    /** 1 yesterday, 2 week, 3 all. */
    private int cycleType = 1;

    public UserRankView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_user_rank, this, true);
    }

    public void init() {
        rootView = findViewById(R.id.ll_user_rank);
        typeGroup = (RadioGroup) findViewById(R.id.rg_rank_type);
        cycleGroup = (RadioGroup) findViewById(R.id.rg_rank_cycle);
        listView = (ListView) findViewById(R.id.lv_user_rank);
        selfText = (TextView) findViewById(R.id.tv_self_rank);
        emptyText = (TextView) findViewById(R.id.tv_rank_empty);
        typeGroup.check(R.id.rb_rank_share);
        cycleGroup.check(R.id.rb_rank_yesterday);
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than read or points maps to 1, so the share button and any unknown
                // id both select the share rank.
                topType = checkedId == R.id.rb_rank_read ? 2 : checkedId == R.id.rb_rank_points ? 3 : 1;
                initNews();
            }
        });
        cycleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                cycleType = checkedId == R.id.rb_rank_week ? 2 : checkedId == R.id.rb_rank_all ? 3 : 1;
                initNews();
            }
        });
        updateNightView();
    }

    /** Loads the ranking for the selected type and cycle (cached for the day by RankLoader). */
    public void initNews() {
        // The dialog is created once and reused for every load; isShowing tells other code that
        // one is up.
        if (loadingDialog == null) {
            loadingDialog = WProgressDialog.createDialog(context);
        }
        loadingDialog.show();
        isShowing = true;
        new RankLoader().loadRank(context, cycleType, topType, new RankCallback(context, topType, cycleType));
    }

    public void updateNightView() {
        // Returns early until init has bound the views, so an earlier call does nothing.
        if (rootView == null) {
            return;
        }
        boolean night = BaseApplication.isNightMode;
        rootView.setBackgroundResource(night ? R.color.bg_news_night : R.color.bg_news_day);
        int textColor = AppUtils.getColor(night ? R.color.h8_text_night : R.color.h8_text_day);
        selfText.setTextColor(textColor);
        emptyText.setTextColor(textColor);
        // notifyDataSetChanged makes the list rebind its rows, so they are drawn again after the
        // mode change.
        if (listView.getAdapter() != null) {
            ((UserRankAdapter) listView.getAdapter()).notifyDataSetChanged();
        }
    }

    public void dismissDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        isShowing = false;
    }

    class RankCallback extends DialogCallback {
        /**
         * The selection this request was made for, compared with the current one when the reply
         * arrives.
         */
        final int type, cycle;

        RankCallback(Context context, int type, int cycle) {
            super(context, null);
            this.type = type;
            this.cycle = cycle;
        }

        @Override
        public boolean OnSucess(Object result) {
            // The dialog closes for every reply, including one that is then dropped. Example:
            // share is chosen, then read before the share reply comes; the reply carries type 1
            // while topType is 2, so it is ignored.
            dismissDialog();
            // A reply for a selection that was changed meanwhile is dropped.
            if (type != topType || cycle != cycleType) {
                return true;
            }
            RankInfo rankInfo = (RankInfo) result;
            listView.setAdapter(new UserRankAdapter(context, rankInfo.getList(), type));
            emptyText.setVisibility(rankInfo.getList().isEmpty() ? View.VISIBLE : View.GONE);
            emptyText.setText(R.string.h8_rank_empty);
            // The own-value line needs both the server's flag and a signed-in account; otherwise
            // it is hidden.
            if (rankInfo.isShowSelf() && AccountManager.getInstance(context).isOnLine()) {
                selfText.setVisibility(View.VISIBLE);
                selfText.setText(context.getString(R.string.h8_rank_self, rankInfo.getSelfValue()));
            } else {
                selfText.setVisibility(View.GONE);
            }
            return super.OnSucess(result);
        }

        @Override
        public boolean onError() {
            showFailed();
            return super.onError();
        }

        @Override
        public boolean onError(int code) {
            showFailed();
            return super.onError(code);
        }

        @Override
        public boolean onNotWorkError() {
            showFailed();
            return super.onNotWorkError();
        }

        private void showFailed() {
            dismissDialog();
            // The failure text replaces only an empty or missing list, so a failed reload leaves
            // the previous rows on screen.
            if (listView.getAdapter() == null || listView.getAdapter().isEmpty()) {
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText(R.string.h8_rank_failed);
            }
        }
    }
}
