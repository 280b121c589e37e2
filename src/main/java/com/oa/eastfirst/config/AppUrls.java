/*
 * Holds the app's fixed identifiers and every endpoint address as static strings, computed once
 * when the class loads. The server root comes from a system property and has its trailing slashes
 * removed by trimSlash. Each URL below appends a path to that root, so setting the property before
 * the class is first used moves every endpoint, including those in PointUrls and UcenterUrls.
 */
package com.oa.eastfirst.config;

/**
 * App addresses and identifiers. Every server address is built from {@link #serverBase}, read once from
 * the system property "henan.server". Some URL constants double as SharedPreferences keys
 * (getKeyUrl, columnsUrl, secondStartUrl).
 */
public class AppUrls {

    /**
     * Declared first because the static fields below read it during class initialisation, which
     * runs top to bottom. System.getProperty returns the default when the property is unset, so
     * trimSlash never gets null.
     */
    public static final String serverBase = trimSlash(System.getProperty("henan.server", "http://127.0.0.1:18080"));

    /** Set at launch by WelcomeActivity: true only for the app codes "DFTT" and "TTKB". */
    public static boolean debugEnabled = false;

    // Product and channel identifiers (plain strings, not hosts)
    public static final String appName = "河南头条";
    /**
     * Plain identifier values used as they are; none of them is built from serverBase.
     */
    public static final String qqGroup = "123456789";
    public static final String mallAppKey = "hntt-mall";
    public static final String mallAppSecret = "hntt-mall-secret";
    public static final String appCode = "HNTT";
    /**
     * Same value as appCode, so the two cannot differ.
     */
    public static final String productCode = appCode;
    public static final String appPrefix = "hntt";
    public static final String appChannelId = "100001";
    public static final String channelName = "HeNanTouTiao";
    public static final String softName = "HeNanTouTiao";
    public static final String softType = "news";
    public static final String platform = "mobile";
    public static final String industry = "news";
    public static final String defaultChannelCode = "search";
    /**
     * The name of a key, not an address.
     */
    public static final String notifyUrlKey = "notify_news_url";

    // Start-up, configuration and channels
    public static final String columnsUrl = serverBase + "/app/columns";
    public static final String getKeyUrl = serverBase + "/app/key";
    public static final String useTimeUrl = serverBase + "/app/config/usetime";
    public static final String globalConfigUrl = serverBase + "/app/config/global";
    public static final String updateInfoUrl = serverBase + "/app/config/update";
    public static final String secondStartUrl = serverBase + "/app/config/listad";
    public static final String regActiveUrl = serverBase + "/app/config/active";
    public static final String startUrl = serverBase + "/app/ad/start";
    public static final String iconUrl = serverBase + "/static/icon.png";

    // Statistics
    public static final String installStatUrl = serverBase + "/stat/install";
    public static final String onlineStatUrl = serverBase + "/stat/online";
    public static final String clickStatUrl = serverBase + "/stat/click";
    public static final String shareStatUrl = serverBase + "/stat/share";
    public static final String orderStatUrl = serverBase + "/stat/order";
    public static final String subscribeStatisticsUrl = serverBase + "/stat/subscribe";
    public static final String readNewsUrl = serverBase + "/stat/read";
    public static final String firstLoginUrl = serverBase + "/stat/firstlogin";
    public static final String firstFeedbackUrl = serverBase + "/stat/firstfeedback";
    /** FeedbackActivity posts suggestion, contact, accid and ime here; the reply is {"data":{"result":1}}. */
    public static final String feedbackUrl = serverBase + "/app/feedback";

    // News: pjsonUrl is followed by "refresh" or "next" and a query
    public static final String pjsonUrl = serverBase + "/news/list/";
    public static final String appSearchUrl = serverBase + "/news/search";
    public static final String similarUrl = serverBase + "/news/similar";
    public static final String hotWordsUrl = serverBase + "/news/hotwords";
    public static final String rssUrl = serverBase + "/news/rss";
    public static final String realtimeRankUrl = serverBase + "/news/rank/realtime";
    public static final String sevenDaysRankUrl = serverBase + "/news/rank/7days";
    public static final String thirtyDaysRankUrl = serverBase + "/news/rank/30days";

    // User ranks, favourites, sign-in, points, invites
    public static final String topListUrl = serverBase + "/user/rank/top";
    public static final String selfTopListUrl = serverBase + "/user/rank/self";
    public static final String getIncreaseUrl = serverBase + "/fav/list";
    public static final String putNewsUrl = serverBase + "/fav/add";
    public static final String deleteCollectionUrl = serverBase + "/fav/delete";
    public static final String signUrl = serverBase + "/sign/do";
    public static final String signInfoUrl = serverBase + "/sign/info";
    public static final String bonusDetailUrl = serverBase + "/bonus/detail";
    public static final String bonusHistoryUrl = serverBase + "/bonus/history";
    public static final String canTypeCodeUrl = serverBase + "/invite/info";
    public static final String invitationTypeUrl = serverBase + "/invite/submit";

    /**
     * Strips every trailing slash, not just one: "abc//" becomes "abc". A string without a
     * trailing slash comes back unchanged.
     */
    static String trimSlash(String base) {
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base;
    }
}
