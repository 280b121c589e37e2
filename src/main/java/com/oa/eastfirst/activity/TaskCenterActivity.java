/*
 * Shows a daily sign-in calendar and a task list with rewards. onCreate applies the day or night
 * theme, reads the login state and the cached task JSON, binds the views and draws a placeholder
 * month. It then queues LoadMonthListTask and SignUrlLoader on a shared pool with the current
 * account id. Parsed results reach the screen through uiHandler: message 0 after a successful
 * month parse, message 1 after the task entities are rebuilt. signDays is shared by parsing and
 * the calendar grid, and it carries leading null cells so that day one lands in its weekday
 * column.
 */
package com.oa.eastfirst.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dahe.HeNanTouTiao.R;
import cn.sharesdk.customshare.CustomShare;

import com.nineoldandroids.view.ViewHelper;
import com.umeng.analytics.MobclickAgent;
import com.oa.eastfirst.config.AppUrls;
import com.oa.eastfirst.config.UcenterUrls;
import com.oa.eastfirst.account.request.AccountManager;
import com.oa.eastfirst.account.thirdplatfom.login.QQLoginActivity;
import com.oa.eastfirst.account.thirdplatfom.login.WeChatLogin;
import com.oa.eastfirst.adapter.MonthAdapter;
import com.oa.eastfirst.adapter.TaskAdapter;
import com.oa.eastfirst.application.BaseApplication;
import com.oa.eastfirst.base.BaseActivity;
import com.oa.eastfirst.domain.AccountInfo;
import com.oa.eastfirst.domain.LoginInfo;
import com.oa.eastfirst.domain.SignDayInfo;
import com.oa.eastfirst.domain.SignInfo;
import com.oa.eastfirst.domain.SignMonthInfo;
import com.oa.eastfirst.domain.TaskEntity;
import com.oa.eastfirst.domain.TaskInfo;
import com.oa.eastfirst.sign.ThreadPoolHolder;
import com.oa.eastfirst.util.AccountUtil;
import com.oa.eastfirst.util.AppUtils;
import com.oa.eastfirst.util.PrefUtils;
import com.tencent.tauth.Tencent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskCenterActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView titleView;
    private View signTab;
    private TextView signText;
    private TextView hasSignedDaysText;
    private TextView signTodayText;
    private TextView signTomorrowText;
    private TextView todayDateText;
    private TextView signRuleText;
    private GridView monthGrid;
    private ListView taskListView;
    private MonthAdapter monthAdapter;
    private TaskAdapter taskAdapter;
    private ImageView giftIcon;
    private ImageView taskOtherIcon;
    /**
     * 服务端返回的发红包开关
     */
    private boolean sendRedOpen;

    /**
     * The same list instance is handed to TaskAdapter in initTaskList, so buildTaskEntities clears
     * and refills it in place rather than replacing it.
     */
    ArrayList<TaskEntity> taskEntities = new ArrayList<>();
    /**
     * Keyed by the server task id. Id 1 supplies the sign-rule HTML. The ids used by
     * buildTaskEntities get a null TaskInfo when the server sent no entry for them.
     */
    Map<Integer, TaskInfo> taskInfoMap = new HashMap<>();
    AccountManager accountManager;
    /**
     * Receives message 0 after a month parse and message 1 after the task entities are rebuilt.
     */
    Handler uiHandler = new TaskCenterHandler(this);

    /**
     * Sent as "accid" when nobody is logged in; loadCachedData replaces it with the logged-in
     * account's id.
     */
    String accountId = "0";
    String taskListJson;

    SignMonthInfo signMonthInfo;
    /**
     * Calendar cells in grid order: null padding cells first, then one entry per day of the month,
     * with day n at index padding + n - 1.
     */
    private ArrayList<SignDayInfo> signDays = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView so that the inflated layout picks up the
        // bonus style.
        if (BaseApplication.isNightMode) {
            setTheme(R.style.night_bonus);
        } else {
            setTheme(R.style.day_bonus);
        }
        setContentView(R.layout.activity_task_center);
        AppUtils.setup(this);
        initTitleBar();
        // Must run before initViews, because buildEmptyMonth and refreshSignState read
        // accountManager. It also fixes accountId before requestTaskData sends it.
        loadCachedData();
        initViews();
        requestTaskData();
    }

    private void loadCachedData() {
        accountManager = AccountManager.getInstance(this.getApplicationContext());
        if (accountManager.isOnLine()) {
            LoginInfo loginInfo = accountManager.getCurrentLoginInfo(getApplicationContext());
            accountManager.getAccountInfo();
            // Only a logged-in user replaces the "0" default.
            accountId = loginInfo.getAccid();
        }
        // Gives the last cached task-list JSON. An empty default makes parseTaskList a no-op, so
        // the map stays empty on first launch.
        taskListJson = PrefUtils.getString(TaskCenterActivity.this, "task_center_month_list", "");
        try {
            parseTaskList(taskListJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even when the cache is empty or unparsable, because parseTaskList only rebuilds
        // entities for non-empty input. The fixed task rows therefore always appear, with null
        // TaskInfo where data is missing.
        buildTaskEntities();
    }

    /**
     * Prefers the month stored on the account. It falls back to a blank grid for the current month
     * only when no stored month exists or its day list is empty.
     */
    private void buildEmptyMonth() {
        if (accountManager.isOnLine()) {
            AccountInfo accountInfo = accountManager.getAccountInfo();
            if (accountInfo != null) {
                signMonthInfo = accountInfo.getSignMonthInfo();
            }
        }
        // 尝试读取本地的签到信息
        if (signMonthInfo != null) {
            signDays = signMonthInfo.getData();
            if (signDays != null && signDays.size() > 0) {
                refreshCalendar();
                return;
            }
        }
        // getActualMaximum(DATE) gives the real length of the current month, from 28 to 31.
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        Date today = new Date(System.currentTimeMillis());
        String tsStr = new SimpleDateFormat("yyyy-MM-dd").format(today);
        calendar.setTime(today);
        int daysInMonth = calendar.getActualMaximum(Calendar.DATE);
        try {
            // Dropping the last three characters of "yyyy-MM-dd" leaves "yyyy-MM", and appending
            // "-01" gives the first day of the month. For a month starting on a Wednesday,
            // DAY_OF_WEEK is 4, padSize is 3, cells 0 to 2 are null and day 1 sits in column 3 of
            // a Sunday-first row.
            int weekDay = getWeekDay(tsStr.substring(0, tsStr.length() - 3) + "-01");
            // 获取自然日第一天星期中的位数，位数为0-6，但实际显示为1-7
            int padSize = weekDay - 1;
            // 如果数据集不空，那么清空
            if (signDays != null) {
                signDays.clear();
            } else {
                signDays = new ArrayList<>();
            }
            for (int i = 0; i < padSize; i++) {
                signDays.add(i, null);
            }
            int currentDay = 1;
            for (int i = 1; i <= daysInMonth; i++) {
                SignDayInfo dayInfo;
                // Days 1 to 9 get a leading zero so the built string matches the "yyyy-MM-dd" form
                // of tsStr. For example, day 5 becomes "-05", which lets the equals check find
                // today.
                if (currentDay < 10) {
                    dayInfo = new SignDayInfo("", tsStr.substring(0, tsStr.length() - 3) + "-0" + currentDay, 0, 0, 0, 0, 0);
                } else {
                    dayInfo = new SignDayInfo("", tsStr.substring(0, tsStr.length() - 3) + "-" + currentDay, 0, 0, 0, 0, 0);
                }
                // Only today's cell gets is_today 1. Every other blank cell keeps an empty accid
                // and all counters at 0.
                if (tsStr.equals(dayInfo.getSign_date())) {
                    // 标记当天
                    dayInfo.setIs_today(1);
                }
                signDays.add(dayInfo);
                currentDay++;
            }
        } catch (ParseException e) {
            // A parse failure skips the whole fill loop, but the grid is still refreshed below
            // with whatever signDays holds.
            e.printStackTrace();
        }
        refreshCalendar();
    }

    public void requestTaskData() {
        BasicNameValuePair pair = new BasicNameValuePair("accid", accountId);
        // Both loaders receive the same list, and the copy-on-write list lets them read it
        // concurrently from pool threads.
        CopyOnWriteArrayList<BasicNameValuePair> pairs = new CopyOnWriteArrayList<>();
        pairs.add(pair);
        ThreadPoolHolder.getInstance().execute(new LoadMonthListTask(this, pairs));
        ThreadPoolHolder.getInstance().execute(new SignUrlLoader(this, pairs));
    }

    /**
     * Fills signMonthInfo and signDays from the month response. Every key is optional, and an
     * absent key simply leaves that field unset. A JSONException from a malformed body propagates
     * to the caller with signDays partly filled.
     */
    public void parseSignMonth(String response) throws JSONException {
        // 每次清空数据
        signDays.clear();
        if (!TextUtils.isEmpty(response)) {
            JSONObject rootObj = new JSONObject(response);
            signMonthInfo = new SignMonthInfo();
            if (rootObj.has("status")) {
                signMonthInfo.setStatus(rootObj.getBoolean("status"));
            }
            if (rootObj.has("today_signed")) {
                signMonthInfo.setToday_signed(rootObj.getBoolean("today_signed"));
            }
            if (rootObj.has("last_sign_day")) {
                signMonthInfo.setLast_sign_day(rootObj.getInt("last_sign_day"));
            }
            if (rootObj.has("this_month_first_day")) {
                signMonthInfo.setThis_month_first_day(rootObj.getString("this_month_first_day"));
            }
            if (rootObj.has("today")) {
                signMonthInfo.setToday(rootObj.getString("today"));
            }
            if (rootObj.has("this_month_last_day")) {
                signMonthInfo.setThis_month_last_day(rootObj.getString("this_month_last_day"));
            }
            if (rootObj.has("round_num")) {
                signMonthInfo.setRound_num(rootObj.getInt("round_num"));
            }
            if (rootObj.has("open_update")) {
                signMonthInfo.setOpen_update(rootObj.getInt("open_update"));
            }
            if (rootObj.has("timestamp")) {
                signMonthInfo.setTimestamp(rootObj.getLong("timestamp"));
            }
            if (rootObj.has("last_version")) {
                signMonthInfo.setLast_version(rootObj.getString("last_version"));
            }
            if (rootObj.has("today_get_bonus")) {
                signMonthInfo.setToday_get_bonus(rootObj.getInt("today_get_bonus"));
            }
            if (rootObj.has("tomorrow_get_bonus")) {
                signMonthInfo.setTomorrow_get_bonus(rootObj.getInt("tomorrow_get_bonus"));
            }
            if (rootObj.has("html_base64ed")) {
                signMonthInfo.setHtml_base64ed(rootObj.getString("html_base64ed"));
            }
            if (rootObj.has("data")) {
                // The array is read as text and parsed again; getString on a JSON array yields its
                // JSON text, so the result is the same array.
                String data = rootObj.getString("data");
                JSONArray dataArray = new JSONArray(data);
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject dayObj = dataArray.getJSONObject(i);
                    String accid = "";
                    String sign_date = "";
                    // Any day field missing from the server entry falls back to an empty string or
                    // 0.
                    int get_bonus = 0;
                    int days = 0;
                    int ex_bonus = 0;
                    int is_libao = 0;
                    int is_today = 0;
                    if (dayObj.has("accid")) {
                        accid = dayObj.getString("accid");
                    }
                    if (dayObj.has("sign_date")) {
                        sign_date = dayObj.getString("sign_date");
                    }
                    if (dayObj.has("get_bonus")) {
                        get_bonus = dayObj.getInt("get_bonus");
                    }
                    if (dayObj.has("days")) {
                        days = dayObj.getInt("days");
                    }
                    if (dayObj.has("ex_bonus")) {
                        ex_bonus = dayObj.getInt("ex_bonus");
                    }
                    if (dayObj.has("is_libao")) {
                        is_libao = dayObj.getInt("is_libao");
                    }
                    if (dayObj.has("is_today")) {
                        is_today = dayObj.getInt("is_today");
                    }
                    SignDayInfo dayInfo = new SignDayInfo(accid, sign_date, get_bonus, days, ex_bonus, is_libao, is_today);
                    signDays.add(dayInfo);
                }
            }
            // With status false, no gift marks or padding are added, nothing is stored, and no UI
            // message is sent. signDays then keeps the raw, unpadded days.
            if (signMonthInfo.isStatus()) {
                // Must run before padLeadingDays. markGiftDays maps index i to day i + 1, which
                // holds only while no null cells sit in front, and it would also call methods on
                // those null cells.
                markGiftDays(signMonthInfo);
                padLeadingDays(signMonthInfo);
                signMonthInfo.setData(signDays);
                if (accountManager.isOnLine()) {
                    AccountInfo accountInfo = accountManager.getAccountInfo();
                    if (accountInfo != null) {
                        accountInfo.setSignMonthInfo(signMonthInfo);
                        // Persists the month so that buildEmptyMonth can redraw it from the
                        // account later without a network response.
                        AccountManager.getInstance(TaskCenterActivity.this).saveAccount(TaskCenterActivity.this, accountInfo, 0);
                    }
                }
                Message msg = uiHandler.obtainMessage();
                msg.what = 0;
                uiHandler.sendMessage(msg);
            }
        } else {
            // 返回为空时使用
            buildEmptyMonth();
        }

    }

    /**
     * Flags the single day on which the streak reaches round_num. Example: today is day 10,
     * round_num 7, streak 3, and today is already signed. The target is 10 + 7 - 3 = 14, so index
     * 13 is flagged. If today is unsigned, the streak of 3 ends yesterday, so the i + 2 test flags
     * index 12, day 13. A zero streak with today unsigned flags nothing, and a target outside the
     * month matches no index.
     */
    private void markGiftDays(SignMonthInfo signMonthInfo) {
        int lastDay = signMonthInfo.getLast_sign_day();
        int roundNum = signMonthInfo.getRound_num();
        String todayTrans = signMonthInfo.getToday();
        // Takes characters 8 and 9 of a "yyyy-MM-dd" string and strips a leading zero before
        // parsing, so "07" becomes 7. It expects getToday to hold a full date.
        int todayOfMonth = Integer.parseInt(todayTrans.substring(8, 10).replaceFirst("^0*", ""));
        for (int i = 0; i < signDays.size(); i++) {
            SignDayInfo signDayInfo = signDays.get(i);
            if (signMonthInfo.isToday_signed() && (todayOfMonth + roundNum - lastDay) == (i + 1)) {
                signDayInfo.setIs_libao(1);
            } else if (!signMonthInfo.isToday_signed() && signMonthInfo.getLast_sign_day() != 0 && (todayOfMonth + roundNum - lastDay) == (i + 2)) {
                signDayInfo.setIs_libao(1);
            }
        }
    }

    /**
     * Inserts weekday - 1 nulls at the front, giving 0 for a month starting on Sunday and 6 for
     * one starting on Saturday. On a parse failure no padding is added.
     */
    private void padLeadingDays(SignMonthInfo info) {
        try {
            int weekday = getWeekDay(info.getThis_month_first_day());
            int leadingDays = weekday - 1;
            for (int i = 0; i < leadingDays; i++) {
                signDays.add(i, null);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns Calendar.DAY_OF_WEEK for a "yyyy-MM-dd" string, from 1 for Sunday to 7 for Saturday.
     * The -1 starting value is always overwritten or replaced by a thrown ParseException.
     */
    private int getWeekDay(String strDate) throws ParseException {
        int week = -1;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        Date date = format.parse(strDate);
        c.setTime(date);
        week = c.get(Calendar.DAY_OF_WEEK);
        return week;
    }

    /**
     * Rebuilds taskInfoMap from a task-list response and stores the server's send-red switch. A
     * later entry with a duplicate id overwrites the earlier one.
     */
    public void parseTaskList(String response) throws JSONException {
        if (!TextUtils.isEmpty(response)) {
            JSONObject rootObj = new JSONObject(response);
            if (rootObj.has("data")) {
                String data = rootObj.getString("data");
                JSONArray dataArray = new JSONArray(data);
                // The map is cleared only when "data" is present, so a response without it keeps
                // the previous tasks. An exception thrown partway through leaves the map partly
                // rebuilt.
                taskInfoMap.clear();
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject taskObj = dataArray.getJSONObject(i);
                    int id = 0;
                    int maxTimes = 0;
                    int finishNums = 0;
                    String taskName = "";
                    String description = "";
                    String details = "";
                    int bonus = 0;
                    String htmlEncoded = "";
                    if (taskObj.has("id")) {
                        id = taskObj.getInt("id");
                    }
                    if (taskObj.has("max_times")) {
                        maxTimes = taskObj.getInt("max_times");
                    }
                    if (taskObj.has("finish_nums")) {
                        finishNums = taskObj.getInt("finish_nums");
                    }
                    if (taskObj.has("name")) {
                        taskName = taskObj.getString("name");
                    }
                    if (taskObj.has("description")) {
                        description = taskObj.getString("description");
                    }
                    if (taskObj.has("detail")) {
                        details = taskObj.getString("detail");
                    }
                    if (taskObj.has("bonus")) {
                        bonus = taskObj.getInt("bonus");
                    }
                    if (taskObj.has("html_base64ed")) {
                        htmlEncoded = taskObj.getString("html_base64ed");
                    }
                    TaskInfo info = new TaskInfo(id, taskName, description, details, maxTimes, finishNums, bonus, htmlEncoded);
                    taskInfoMap.put(id, info);
                }
            }
            if (rootObj.has("open")) {
                sendRedOpen = rootObj.getBoolean("open");
                // The switch is saved to preferences under "open_send_red", so it outlives this
                // screen.
                PrefUtils.putBoolean(AppUtils.getContext(), "open_send_red", sendRedOpen);
            }
            buildTaskEntities();
        }
    }

    /**
     * Rows come in a fixed order, and ids 6 and 9 appear only when debugEnabled and their
     * preference flags are both true. The icons, titles, numbers and label resources are fixed
     * here, and only the TaskInfo comes from the server map. It always ends by posting message 1.
     */
    private void buildTaskEntities() {
        taskEntities.clear();
        TaskEntity taskEntity;
        if (AppUrls.debugEnabled && PrefUtils.getBoolean(TaskCenterActivity.this, "invite_friends", false)) {
            taskEntity = new TaskEntity(6, R.drawable.task_center_task1, R.string.task_center_task1, 200, R.string.unlimit, taskInfoMap.get(6));
            taskEntities.add(taskEntity);
        }
        taskEntity = new TaskEntity(7, R.drawable.task_center_task2, R.string.task_center_task2, 1, R.string.unlimit, taskInfoMap.get(7));
        taskEntities.add(taskEntity);
        taskEntity = new TaskEntity(2, R.drawable.task_center_task3, R.string.task_center_task3, 1, R.string.unlimit, taskInfoMap.get(2));
        taskEntities.add(taskEntity);
        taskEntity = new TaskEntity(3, R.drawable.task_center_task4, R.string.task_center_task4, 1, R.string.unlimit, taskInfoMap.get(3));
        taskEntities.add(taskEntity);
        if (AppUrls.debugEnabled && PrefUtils.getBoolean(TaskCenterActivity.this, "the_account_bind", false)) {
            taskEntity = new TaskEntity(9, R.drawable.task_center_task6, R.string.task_center_task6, 50, R.string.unlimit, taskInfoMap.get(9));
            taskEntities.add(taskEntity);
        }
        taskEntity = new TaskEntity(4, R.drawable.task_center_task7, R.string.task_center_task7, 30, R.string.only_new_user, taskInfoMap.get(4));
        taskEntities.add(taskEntity);
        taskEntity = new TaskEntity(8, R.drawable.task_center_task8, R.string.task_center_task8, 30, R.string.unlimit, taskInfoMap.get(8));
        taskEntities.add(taskEntity);
        Message msg = uiHandler.obtainMessage();
        msg.what = 1;
        uiHandler.sendMessage(msg);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks this screen as the current activity for the rest of the app, and the analytics
        // agent's resume pairs with its pause in onPause.
        BaseApplication.currentActivity = this;
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Shows the shared title bar text and routes the left button to onClick, which treats it as
     * back.
     */
    private void initTitleBar() {
        titleView = (TextView) findViewById(R.id.text_titlebar_title);
        backButton = (ImageView) findViewById(R.id.imgbtn_titlebar_left);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(getResources().getString(R.string.title_task_center));
        backButton.setOnClickListener(this);
    }

    /**
     * Also runs again from onActivityResult, which rebinds the views, rebuilds the month grid and
     * creates a fresh TaskAdapter over the same taskEntities list.
     */
    private void initViews() {
        signTab = findViewById(R.id.rl_tab);
        signTodayText = (TextView) findViewById(R.id.tv_sign_today);
        // 今日签到成功后，显示明日将能够领取的金币数
        signTomorrowText = (TextView) findViewById(R.id.tv_sign_tomorrow);
        giftIcon = (ImageView) findViewById(R.id.iv_gift_icon);
        taskOtherIcon = (ImageView) findViewById(R.id.iv_task_center_other);

        signText = (TextView) findViewById(R.id.tv_sign);
        hasSignedDaysText = (TextView) findViewById(R.id.tv_has_signed_days);
        todayDateText = (TextView) findViewById(R.id.tv_today_date);
        // 签到规则
        signRuleText = (TextView) findViewById(R.id.tv_sign_rule);
        monthGrid = (GridView) findViewById(R.id.gv_month);
        taskListView = (ListView) findViewById(R.id.lv_task);
        taskListView.setDividerHeight(0);

        // 第一步设置点击监听
        signRuleText.setOnClickListener(this);
        signTab.setOnClickListener(this);
        // Uses the local date as a first value; refreshCalendar replaces it with the server's
        // "today" once a month is known.
        Date today = new Date(System.currentTimeMillis());
        String tsStr = new SimpleDateFormat("yyyy-MM-dd").format(today);
        todayDateText.setText(tsStr);
        // Must come after the grid and text views are bound, since buildEmptyMonth ends in
        // refreshCalendar, which writes to them.
        buildEmptyMonth();
        initTaskList();
        refreshSignState();
        updateOtherIconAlpha();
    }

    /**
     * A new MonthAdapter is made only when there are days to show. The streak text uses the night
     * colour when isNightMode is set.
     */
    final void refreshCalendar() {

        if (signMonthInfo != null) {
            if (signMonthInfo.getToday() != null) {
                // The server's date string takes priority over the locally formatted one.
                todayDateText.setText(signMonthInfo.getToday());
            }
            if (BaseApplication.isNightMode) {
                hasSignedDaysText.setText(Html.fromHtml("已经连续签到" + "<font color=#4b8fc4>" + signMonthInfo.getLast_sign_day() + "</font>" + "天"));
            } else {
                hasSignedDaysText.setText(Html.fromHtml("已经连续签到" + "<font color=#f44b50>" + signMonthInfo.getLast_sign_day() + "</font>" + "天"));
            }
        }
        // With no days to show, the previous monthAdapter is kept and gets the empty list.
        if (signDays != null && signDays.size() > 0) {
            monthAdapter = new MonthAdapter(TaskCenterActivity.this);
        }

        monthGrid.setAdapter(monthAdapter);
        monthAdapter.setData(signDays);
    }

    final void initTaskList() {
        // The adapter shares taskEntities, so later in-place rebuilds show up in the list.
        taskAdapter = new TaskAdapter(TaskCenterActivity.this, taskEntities);
        taskListView.setOnItemClickListener(new TaskItemClickListener(this));
        taskListView.setAdapter(taskAdapter);
    }

    /**
     * A logged-in user gets a share sheet with an invitation link built from the encoded account
     * id. Otherwise the login screen opens with request code 2, which leads to the same reload in
     * onActivityResult as the sign tab.
     */
    protected void shareInvite() {
        if (accountManager.isOnLine()) {
            AccountInfo accountInfo = accountManager.getAccountInfo();
            CustomShare cs = new CustomShare(TaskCenterActivity.this, "share",null);
            cs.setTitle(getString(R.string.invite_share_title));
            cs.setTitleUrl(UcenterUrls.invitationCode + AccountUtil.encodeAccid(accountInfo.getAccid()));
            cs.setText(getString(R.string.invite_share_des));
            cs.setImagePath("filesDir:///");
            cs.setImageUrl(AppUrls.iconUrl);
            cs.setDefaultShareType();
            cs.setFrom(1);
            cs.setUrl(UcenterUrls.invitationCode
                    + AccountUtil.encodeAccid(accountInfo.getAccid()));
            WeChatLogin loginWeChat = WeChatLogin.getInstance(this);
            Tencent tencent = QQLoginActivity.getTencent(this);
            // Each install check is passed twice to showShare, alongside two fixed true flags and
            // the account id.
            boolean isWeixinInstalled = loginWeChat.isInstalled();
            boolean isQQInstalled = tencent.isSupportSSOLogin(this);
            cs.showShare(isQQInstalled, isQQInstalled, isWeixinInstalled, isWeixinInstalled, true, true, accountId);
        } else {
            Intent login = new Intent(TaskCenterActivity.this, LoginActivity.class);
            startActivityForResult(login, 2);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    /**
     * Sets up the sign tab from the account's SignInfo, which is separate from the month data.
     * When today is signed, it shows today's bonus and tomorrow's prompt and disables the tab.
     * When today is unsigned, it shows either the gift icon or the sign text. When logged out, it
     * shows a zero streak.
     */
    final void refreshSignState() {
        // 第一步检查当前用户是否已登录
        if (accountManager.isOnLine()) {
            // 已登录，进行签到状态检查
            SignInfo signInfo = accountManager.getAccountInfo().getSignInfo();
            if (signInfo != null && signInfo.isToday_signed()) {
                giftIcon.setVisibility(View.GONE);
                signText.setVisibility(View.GONE);
                signTodayText.setVisibility(View.VISIBLE);
                signTomorrowText.setVisibility(View.VISIBLE);
                // 连续签到天数比轮回签到数少一天时，明日签到有礼
                if (signInfo.getRound_num() - 1 == signInfo.getLast_sign_day()) {
                    signTodayText.setVisibility(View.VISIBLE);
                    signTomorrowText.setText("明日签到有礼");
                } else if (signInfo.getRound_num() == signInfo.getLast_sign_day()) {
                    signTomorrowText.setVisibility(View.GONE);
                } else {
                    signTomorrowText.setVisibility(View.VISIBLE);
                    // A non-zero getTomorrow value wins; only a zero falls back to
                    // tomorrow_get_bonus.
                    if (signInfo.getTomorrow() == 0) {
                        signTomorrowText.setText("明日签到+" + signInfo.getTomorrow_get_bonus());
                    } else {
                        signTomorrowText.setText("明日签到+" + signInfo.getTomorrow());
                    }
                }
                // The same fallback applies today: a non-zero getBonus wins, and zero uses
                // today_get_bonus.
                if (signInfo.getBonus() == 0) {
                    signTodayText.setText("+" + signInfo.getToday_get_bonus());
                } else {
                    signTodayText.setText("+" + signInfo.getBonus());
                }
                // Once today is signed, further taps on the tab do nothing.
                signTab.setClickable(false);
                signTodayText.setBackgroundResource(android.R.color.transparent);
                if (BaseApplication.isNightMode) {
                    signTab.setBackgroundResource(R.drawable.bg_task_center_sign_sharp_night);
                    hasSignedDaysText.setText(Html.fromHtml("已经连续签到" + "<font color=#4b8fc4>" + signInfo.getLast_sign_day() + "</font>" + "天"));
                } else {
                    signTab.setBackgroundResource(R.drawable.bg_task_center_sign_sharp);
                    hasSignedDaysText.setText(Html.fromHtml("已经连续签到" + "<font color=#f44b50>" + signInfo.getLast_sign_day() + "</font>" + "天"));
                }
            } else {
                if (signInfo != null) {
                    // 判断是否显示礼品标记
                    if (signInfo.getRound_num() - 1 == signInfo.getLast_sign_day()) {
                        giftIcon.setVisibility(View.VISIBLE);
                        signText.setVisibility(View.GONE);
                    } else {
                        giftIcon.setVisibility(View.GONE);
                        signText.setVisibility(View.VISIBLE);
                    }
                    if (BaseApplication.isNightMode) {
                        signTab.setBackgroundResource(R.drawable.bg_task_center_sign_sharp_night);
                        hasSignedDaysText.setText(Html.fromHtml("已经连续签到" + "<font color=#4b8fc4>" + signInfo.getLast_sign_day() + "</font>" + "天"));
                    } else {
                        signTab.setBackgroundResource(R.drawable.bg_task_center_unsign_sharp);
                        hasSignedDaysText.setText(Html.fromHtml("已经连续签到" + "<font color=#f44b50>" + signInfo.getLast_sign_day() + "</font>" + "天"));
                    }
                }
                signTodayText.setVisibility(View.GONE);
                signTomorrowText.setVisibility(View.GONE);
            }
        } else {
            if (BaseApplication.isNightMode) {
                signTab.setBackgroundResource(R.drawable.bg_task_center_sign_sharp_night);
                // Logged-out users always see a zero streak, whatever month data is cached.
                hasSignedDaysText.setText(Html.fromHtml("已经连续签到" + "<font color=#4b8fc4>" + 0 + "</font>天"));
            } else {
                signTab.setBackgroundResource(R.drawable.bg_task_center_unsign_sharp);
                hasSignedDaysText.setText(Html.fromHtml("已经连续签到" + "<font color=#f44b50>" + 0 + "</font>天"));
            }
            signText.setVisibility(View.VISIBLE);
            signTodayText.setVisibility(View.GONE);
            signTomorrowText.setVisibility(View.GONE);
            giftIcon.setVisibility(View.GONE);
        }
    }

    private void updateOtherIconAlpha() {
        if (BaseApplication.isNightMode) {
            // The other-task icon is dimmed to 30 percent in night mode and fully opaque by day.
            // ViewHelper applies the alpha on older platform versions too.
            ViewHelper.setAlpha(taskOtherIcon, 0.3f);
        } else {
            ViewHelper.setAlpha(taskOtherIcon, 1.0f);
        }
    }

    /**
     * Blocks repeat sign taps. It is set in onClick and cleared here on back, on a network failure
     * and on a login result with request code 2. After a trip to login, it stays true until that
     * result arrives.
     */
    boolean requestingSign = false;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        requestingSign = false;
        // Called after super so the exit slide applies to the closing transition.
        this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgbtn_titlebar_left:
                this.onBackPressed();
                break;
            case R.id.tv_sign_rule:
                // 需要打开规则文档网页
                if (taskInfoMap != null && taskInfoMap.get(1) != null) {
                    TaskInfo taskInfo = taskInfoMap.get(1);
                    String htmlEncoded = taskInfo.getHtml_base64ed();
                    openRuleHtml(htmlEncoded);
                    return;
                }
                AppUtils.showToast("网络连接失败");
                break;
            case R.id.rl_tab:
                // Ignores taps while a sign attempt or login trip is still pending.
                if (requestingSign) {
                    return;
                }
                requestingSign = true;
                onSignTabClicked();
                break;
        }
    }

    /**
     * Checks login first and the network second. A logged-out user goes to login with request code
     * 2 and keeps requestingSign set. Otherwise the sign request runs on a new SignInfoThread.
     */
    private void onSignTabClicked() {
        // 当前状态未登录时
        if (!accountManager.isOnLine()) {
            Intent login = new Intent(TaskCenterActivity.this, LoginActivity.class);
            startActivityForResult(login, 2);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            return;
        }
        if (!AccountUtil.isNetworkAvailable(getApplicationContext())) {
            AppUtils.showToast("网络连接失败");
            requestingSign = false;
            return;
        }
        SignInfoThread sit = new SignInfoThread(this);
        sit.start();
    }

    @SuppressLint("NewApi")
    final void openRuleHtml(String htmlEncoded) {
        if (TextUtils.isEmpty(htmlEncoded)) {
            AppUtils.showToast("网络连接失败");
        } else {
            String decodedHtml = new String(Base64.decode(htmlEncoded.getBytes(), Base64.DEFAULT));
            Intent intentIntegral = new Intent(TaskCenterActivity.this, IntegralActivity.class);
            intentIntegral.putExtra("url", "url");
            intentIntegral.putExtra("html", decodedHtml);
            startActivity(intentIntegral);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 comes from both login paths. The result code is not checked, so a
        // cancelled login also clears the guard and reloads the screen.
        if (requestCode == 2) {
            requestingSign = false;
            // Reloads login state and accountId before the views are rebuilt, because initViews
            // and refreshSignState depend on them.
            loadCachedData();
            initViews();
            Handler handler = new Handler();
            // TaskRefreshRunnable runs 200 ms later on this thread's looper, after the rebuilt
            // views have been set up.
            handler.postDelayed(new TaskRefreshRunnable(this), 200);
        }
    }

}
