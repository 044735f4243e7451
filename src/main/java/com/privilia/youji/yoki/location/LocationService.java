/* Stands in for the Baidu location SDK wrapper (LocationClient): no location service exists here, so it does nothing. */
package com.privilia.youji.yoki.location;

import android.content.Context;

public class LocationService {

    public LocationService(Context context) {
    }
}
