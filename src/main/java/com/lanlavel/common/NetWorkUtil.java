/*
 * Reports whether the device has an active, available network and whether that network is Wi-Fi,
 * querying ConnectivityManager on each call.
 */
package com.lanlavel.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络连接设置工具类
 */
public class NetWorkUtil {

    /**
     * 判断网络连接
     */
    public static boolean netWorkConnection(Context context) {
        ConnectivityManager connectivitymanager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which counts as not
        // connected.
        NetworkInfo networkinfo = connectivitymanager.getActiveNetworkInfo();
        if (networkinfo == null || !networkinfo.isAvailable()) {
            return false;
        }
        return true;
    }

    /**
     * 判断wifi网络连接
     */
    public static boolean isWifi(Context context) {
        boolean isTrue = false;
        ConnectivityManager connectivitymanager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = connectivitymanager.getActiveNetworkInfo();
        if (networkinfo != null && networkinfo.isAvailable()
                && networkinfo.getType() == ConnectivityManager.TYPE_WIFI) {
            isTrue = true;
        }
        return isTrue;
    }

}
