/* Stand-in for Umeng analytics (plain stand-in): accepts the calls, does nothing. */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
