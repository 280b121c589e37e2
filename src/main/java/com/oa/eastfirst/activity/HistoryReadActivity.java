/*
 * Shows the user's reading history as a list. The theme is chosen from night mode before the
 * layout is inflated. The title bar offers back and clean actions. A hint shows the stored history
 * count from HistoryStore, and HintDismissTask hides it after five seconds through hintHandler;
 * onDestroy cancels that callback. Pages of history are loaded off the main thread by
 * HistoryPageLoader on ThreadPoolHolder's pool, starting at page 1, into the items list that
 * HistoryAdapter displays.
 */
package com.oa.eastfirst.activity;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.dahe.HeNanTouTiao.R;

import com.oa.eastfirst.adapter.HistoryAdapter;
import com.oa.eastfirst.application.BaseApplication;
import com.oa.eastfirst.base.BaseXINActivity;
import com.oa.eastfirst.database.HistoryStore;
import com.oa.eastfirst.domain.HistorysItem;
import com.oa.eastfirst.sign.ThreadPoolHolder;
import com.oa.eastfirst.util.AppUtils;

import java.util.ArrayList;

/**
 * 阅读历史
 */
public class HistoryReadActivity extends BaseXINActivity{
    private TextView titleView;
    TextView rightButton;
	private ImageView leftButton;
	private TextView readNewsView;
    LinearLayout noHistoryLayout;
    TextView hintView;
    private ListView listView;
    HistoryAdapter adapter;

    /**
     * The page number passed to loadHistory; onCreate requests page 1.
     */
    int page = 1 ;
    /**
     * This exact list instance is given to HistoryAdapter, so it has to be changed in place;
     * assigning a new list would leave the adapter showing the old one.
     */
    ArrayList<HistorysItem> items = new ArrayList<HistorysItem>();

    /**
     * Created while the activity is constructed on the main thread, so hintRunnable runs on the UI
     * thread.
     */
    Handler hintHandler = new Handler();
    Runnable hintRunnable = new HintDismissTask(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// setTheme has to come before setContentView for the inflated views to pick up the day or
		// night style.
		if (BaseApplication.isNightMode) {
			setTheme(R.style.night_history);
		} else {
			setTheme(R.style.day_history);
		}
        setContentView(R.layout.activity_history);
        AppUtils.setupActivity(this);

        // initTitleBar must run first: initHintView uses rightButton, which is still null until
        // the title bar is set up.
        initTitleBar();
        initHintView();
        initListView();
		loadHistory(page);
    }

	/**
	 * 加载历史阅读
	 * @param pageNum
	 */
	final void loadHistory(int pageNum){
		// Returns at once. The page is read on the shared thread pool, not on the UI thread.
		ThreadPoolHolder.getInstance().execute(new HistoryPageLoader(this,pageNum));
	}



    private void initHintView(){
        this.hintView = (TextView) findViewById(R.id.tv_history_hint);
        this.noHistoryLayout = (LinearLayout) findViewById(R.id.layout_no_history);

		this.readNewsView = (TextView) findViewById(R.id.tv_read_news);
		// Paint.setFlags replaces every existing flag with underline only, which is why
		// antialiasing is switched back on in the next line.
		readNewsView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		this.readNewsView.getPaint().setAntiAlias(true);
        int historyNum = HistoryStore.getInstance(this).getHistoryCount();
        if (BaseApplication.isNightMode) {
        	readNewsView.setTextColor(getResources().getColor(R.color.night_history_number));
		}else{
			readNewsView.setTextColor(getResources().getColor(R.color.day_history_number));
        }
		readNewsView.setOnClickListener(new ReadNewsClickListener(this));
        // With history present, the clean button is shown and the count is styled by a span from
        // index 8 over as many characters as the count has digits; for a count of 12 that is
        // indexes 8 to 10. The count must therefore sit at index 8 in the formatted hint string.
        if (historyNum > 0){
            this.rightButton.setVisibility(View.VISIBLE);
            SpannableString ss = new SpannableString(String.format(getString(R.string.history_hint), historyNum));
			if (BaseApplication.isNightMode) {
				ss.setSpan(new TextAppearanceSpan(this, R.style.history_night_number), 8, 8 + String.valueOf(historyNum).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				ss.setSpan(new TextAppearanceSpan(this, R.style.history_day_number), 8, 8 + String.valueOf(historyNum).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
           this.hintView.setText(ss);
           this.hintView.setVisibility(View.VISIBLE);
           // The hint is taken down after 5000 ms unless onDestroy removes the callback first.
           this.hintHandler.postDelayed(this.hintRunnable, 5*1000);
        }else{
            // With no history the empty-state layout is shown, and the clean button keeps whatever
            // visibility the layout gave it.
            this.noHistoryLayout.setVisibility(View.VISIBLE);
            this.hintView.setVisibility(View.GONE);
        }
    }

    private void initTitleBar(){
        this.titleView = (TextView) findViewById(R.id.text_titlebar_title);
        this.leftButton = (ImageView)findViewById(R.id.imgbtn_titlebar_left);
        this.titleView.setText(getResources().getString(R.string.left_drawer_item_history));
        this.rightButton = (TextView)findViewById(R.id.text_titlebar_right);
        this.rightButton.setText(getResources().getString(R.string.clean));
        this.leftButton.setOnClickListener(new BackClickListener(this));
        this.rightButton.setOnClickListener(new CleanClickListener(this));
    }

    private void initListView(){
        this.listView = (ListView) findViewById(R.id.listview);
        this.adapter = new HistoryAdapter(this,this.items);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnScrollListener(new HistoryScrollListener(this));
        this.listView.setOnItemClickListener(new HistoryItemClickListener(this));
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity; the slide animation is applied to that
        // closing transition.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Prevents HintDismissTask from touching views after the activity is gone if it is
        // destroyed within five seconds.
        hintHandler.removeCallbacks(hintRunnable);
    }
}
