/*
 * Stand-in for the AMap location SDK (it needs AMap's key and location servers): reports the
 * device's GPS fixes from Android's LocationManager, the last known one first.
 */
package com.amap.api.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

public class AMapLocationClient {
    private final LocationManager locationManager;
    private AMapLocationListener locationListener;
    private final LocationListener updates = location -> locationListener.onLocationChanged(new AMapLocation(location));

    public AMapLocationClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener locationListener) {
        this.locationListener = locationListener;
    }

    @SuppressLint("MissingPermission")
    public void startLocation() {
        Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (last != null) {
            updates.onLocationChanged(last);
        }
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, updates, Looper.getMainLooper());
    }

    public void stopLocation() {
        locationManager.removeUpdates(updates);
    }
}
