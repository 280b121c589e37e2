/*
 * Answers network questions for request parameters and for callers checking connectivity.
 * Connectivity and operator name come from system services. Type and Android ID are delegated to
 * DeviceInfo, and the model comes from Build. The readers that can fail catch every exception and
 * return false or "", so callers get a value without a try block.
 */
package com.oa.eastfirst.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.common.base.util.DeviceInfo;

/**
 * Network state and the device values sent with requests.
 */
public class NetworkUtil {

    public static boolean isNetworkAvailable(Context context) {
        // A null context reads as offline instead of throwing.
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Only an active network that is fully connected counts. A connecting or absent network
        // returns false.
        return info != null && info.isConnected();
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    /** "wifi", "2g", "3g", "4g", "5g" or "none". */
    public static String getNetworkType(Context context) {
        return DeviceInfo.getNetworkType(context);
    }

    public static String getAndroidId(Context context) {
        return DeviceInfo.getAndroidId(context);
    }

    /** Name of the mobile operator, "" when unknown. */
    public static String getCarrier(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Without a telephony service, as on devices with Wi-Fi only, the result is "".
            String name = tm == null ? null : tm.getNetworkOperatorName();
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    /** Wi-Fi MAC address, "" when it cannot be read. */
    public static String getWifiMac(Context context) {
        try {
            // The application context is used to get the Wi-Fi service rather than the caller's
            // context.
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            String mac = info == null ? null : info.getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceName() {
        return getDeviceModel();
    }
}
