/* Stand-in for LitePal's LitePalApplication: keeps the application context for the database. */
package org.litepal;

import android.app.Application;
import android.content.Context;

public class LitePalApplication extends Application {
    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        initialize(this);
    }

    /** A new context makes Connector open the database again (one file per Application). */
    public static void initialize(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }
}
