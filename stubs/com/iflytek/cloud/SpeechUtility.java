/* Stand-in for iFlytek speech setup (plain stand-in): no speech service here; accepts the call. */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    public static void createUtility(Context context, String params) {
    }
}
