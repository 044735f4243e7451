/*
 * Reads resources through a static Context that initResourcesUtil sets; calling getStringArray
 * before that init throws a NullPointerException.
 */
package com.privilia.youji.yoki.utils;

import android.content.Context;

/**
 * 应用资源读取
 */
public class ResourcesUtil {
    private static Context sContext;

    public static void initResourcesUtil(Context context) {
        sContext = context;
    }

    public static String[] getStringArray(int resId) {
        return sContext.getResources().getStringArray(resId);
    }
}
