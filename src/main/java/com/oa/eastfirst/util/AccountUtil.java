/*
 * Helpers for accounts and devices. Account ids become invite codes here. Password, text and URL
 * digests are delegated to DeviceInfo. Device and network values come from DeviceInfo, NetworkUtil
 * and AppVersionUtil. Menu colours follow BaseApplication.isNightMode. Every method is static and
 * stateless, so the only shared state is the night-mode flag read at call time.
 */
package com.oa.eastfirst.util;

import android.content.Context;
import android.os.Build;

import com.common.base.util.DeviceInfo;
import com.oa.eastfirst.application.BaseApplication;

import cn.dahe.HeNanTouTiao.R;

import java.util.Calendar;

/**
 * Account and device helpers: invite codes, password and digest encoding, device values.
 */
public class AccountUtil {

    // ---- invite codes

    /**
     * Invite code of an account: a numeric accid in base 36, upper case (the server reads it back
     * with radix 36); any other accid is used as it is.
     */
    public static String encodeAccid(String accid) {
        // A null accid gives an empty code rather than an exception.
        if (accid == null) {
            return "";
        }
        // At most 18 digits always fits in a long, so parseLong cannot overflow. For example
        // "1000" becomes "RS", because 1000 = 27·36 + 28. A longer number, or any id with letters,
        // is returned unchanged.
        if (accid.matches("\\d{1,18}")) {
            return Long.toString(Long.parseLong(accid), 36).toUpperCase();
        }
        return accid;
    }

    public static String toInviteCode(String accid) {
        return encodeAccid(accid);
    }

    // ---- digests (lowercase MD5 hex)

    public static String encodePassword(String password) {
        // The three password names all end here and give the same DeviceInfo.encode result.
        return DeviceInfo.encode(password);
    }

    public static String encryptPassword(String password) {
        return encodePassword(password);
    }

    public static String encrypt(String password) {
        return encodePassword(password);
    }

    public static String md5(String text) {
        return DeviceInfo.hash(text);
    }

    /** Local file name for a URL's saved copy. */
    public static String toFileName(String url) {
        // HtmlParser and NewsLoader use this same name to find saved copies, so all of them must
        // keep calling it.
        return DeviceInfo.urlToFileName(url);
    }

    public static String getFileName(String url) {
        return toFileName(url);
    }

    // ---- device

    public static String getAppVersion(Context context) {
        return AppVersionUtil.getVersionName(context);
    }

    public static String getImei(Context context) {
        return DeviceInfo.getImei(context);
    }

    public static String getDeviceId(Context context) {
        return getImei(context);
    }

    public static String getMacAddress(Context context) {
        return NetworkUtil.getWifiMac(context);
    }

    public static String getDeviceModel() {
        return NetworkUtil.getDeviceModel();
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getNetworkName(Context context) {
        return NetworkUtil.getNetworkType(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtil.isNetworkAvailable(context);
    }

    /** Whether the two times (ms) fall on the same local calendar day. */
    public static boolean isSameDay(Context context, long time1, long time2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2);
        // Both times use the default Calendar time zone. The year is compared too because
        // day-of-year alone would match the same date in different years. For example, 23:59 and
        // 00:01 of the next day return false.
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    // ---- menu colours for the current mode (colour values)

    public static int getMenuBgColor(Context context) {
        // The mode is read on every call, so a caller must fetch the colour again after a
        // day/night switch.
        return context.getResources().getColor(
                BaseApplication.isNightMode ? R.color.bg_news_night : R.color.bg_news_day);
    }

    public static int getMenuTextColor(Context context) {
        return context.getResources().getColor(
                BaseApplication.isNightMode ? R.color.night_tv_topic : R.color.font_list_item_title_day);
    }
}
