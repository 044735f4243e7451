/*
 * Assorted static helpers: app storage paths under external storage, a local IPv4 lookup, the part
 * of the day, screen metrics, and email and phone format checks.
 */
package com.privilia.youji.yoki.utils;

import android.app.Activity;
import android.content.res.Resources;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Calendar;
import java.util.Collections;
import java.util.regex.Pattern;

/**
 * 应用通用工具
 */
public class YokiUtils {

    /**
     * 文件下载缓存目录
     */
    public static String getDownloadPath() {
        return FileUtils.getSDCardPath() + "/YoujiYoki/download";
    }

    /**
     * 录音文件目录
     */
    public static String getVoiceSDPath() {
        return FileUtils.getSDCardPath() + "/YoujiYoki/voice";
    }

    /**
     * 本机 IPv4 地址，没有网络时返回 null
     */
    public static String getLocalHostIp() {
        try {
            // Returns the first non-loopback IPv4 address in enumeration order; IPv6 addresses are
            // skipped.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // An error falls through to null, the same result as finding no address.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 1 上午(5-11点)，2 下午(12-17点)，3 晚上
     */
    public static int getRightNow() {
        // Hour on a 24-hour clock in the device's time zone.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Hours 5–11 give 1 and 12–17 give 2; 18–23 and 0–4 fall through to 3, so hour 4 gives 3.
        if (hour >= 5 && hour < 12) {
            return 1;
        } else if (hour >= 12 && hour < 18) {
            return 2;
        }
        return 3;
    }

    /**
     * 屏幕宽度（像素）
     */
    public static int getScreenWidth() {
        // Uses system resources, so no Context is needed.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * 状态栏高度（像素）
     */
    public static int getStatusHeight(Activity activity) {
        Resources res = activity.getResources();
        // Looks up the framework dimen by name; an id of 0 means it was not found, and the method
        // then returns 0.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static boolean isEmail(String str) {
        return str != null && Pattern.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+", str);
    }

    /**
     * 中国大陆手机号
     */
    public static boolean isPhone(String str) {
        // Exactly 11 digits: a 1, then a digit from 3 to 9, then nine more digits.
        return str != null && Pattern.matches("1[3-9]\\d{9}", str);
    }
}
