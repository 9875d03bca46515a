/*
 * Stand-in for the AMap location SDK (it needs AMap's key and location servers): a fix from
 * Android's LocationManager.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    public static final int LOCATION_SUCCESS = 0;

    public AMapLocation(Location location) {
        super(location);
    }

    public int getErrorCode() {
        return LOCATION_SUCCESS;
    }
}
