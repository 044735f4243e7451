/* Stand-in for Pgyer crash reporting (plain stand-in): accepts the call, does nothing. */
package com.pgyersdk.crash;

import android.content.Context;

public class PgyCrashManager {
    public static void register(Context context, String appId) {
    }
}
