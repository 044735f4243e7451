/*
 * Process-wide wrapper over one private preferences file. initSharedPreferencesUtils must run
 * before getSharedPreferencesUtils, which otherwise returns null, and a second init replaces the
 * instance.
 */
package com.privilia.youji.yoki.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置（引导提示是否已看过等），存于同一个 SharedPreferences 文件
 */
public class SharedPreferencesUtils {
    private static SharedPreferencesUtils sInstance;
    private SharedPreferences mPreferences;

    public static void initSharedPreferencesUtils(Context context) {
        sInstance = new SharedPreferencesUtils();
        sInstance.mPreferences = context.getSharedPreferences("yoki_settings", Context.MODE_PRIVATE);
    }

    public static SharedPreferencesUtils getSharedPreferencesUtils() {
        return sInstance;
    }

    /**
     * 保存 boolean、int 或其他值（其他值按字符串保存）
     */
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            // Any other type, null included, is stored as its String.valueOf text, so null becomes
            // "null" and a Long is saved as a string.
            editor.putString(key, String.valueOf(value));
        }
        // apply writes to disk asynchronously, but the new value is visible to reads on this
        // instance at once.
        editor.apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        // Returns defValue when the key has never been stored.
        return mPreferences.getBoolean(key, defValue);
    }
}
