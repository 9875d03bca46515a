/*
 * Process-wide location source built on the AMap location client. Successful fixes are pushed to a
 * PublishSubject that callers reach through register. startLocate first ensures fine-location
 * permission through the given fragment, then starts the client. On denial it signals an error and
 * clears the shared instance, so the next getInstance builds a fresh client and subject. Subscribe
 * before locating, since a PublishSubject replays nothing.
 */
package com.welromex.repair.util;

import android.Manifest;
import android.content.Context;
import android.location.Location;

import androidx.fragment.app.Fragment;

import com.welromex.repair.R;
import com.welromex.repair.exception.CommonException;
import com.welromex.repair.permission.Permissions;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class LocationUtil {
    private static LocationUtil instance;
    private static final byte[] LOCK = new byte[0];

    private PublishSubject<Location> subject;

    public AMapLocationClient mLocationClient = null;
    AMapLocationListener mAMapLocationListener;
    private Context context;

    public static LocationUtil getInstance(Context context) {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new LocationUtil(context);
                }
            }
        }
        return instance;
    }

    public Observable<Location> register() {
        return subject;
    }

    private LocationUtil(Context context) {
        this.context = context;
        subject = PublishSubject.create();
        mLocationClient = new AMapLocationClient(context);

        mAMapLocationListener = (location) -> {
            // Null locations and those with any other error code are dropped, so subscribers see
            // only successful fixes.
            if (null != location) {
                if (location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {

                    subject.onNext(location);
                }
            }
        };
        mLocationClient.setLocationListener(mAMapLocationListener);
    }

    public void startLocate(Fragment fragment) {

        Permissions.with(fragment).ensure(Manifest.permission.ACCESS_FINE_LOCATION, (allow) -> {
            if (allow) {
                mLocationClient.startLocation();
            } else {
                // onError ends this subject for good, so its current subscribers receive nothing
                // more.
                subject.onError(new CommonException(context.getString(R.string.please_check_network_gps)));
                instance = null;
            }
        });

    }

    public void stopLocate() {
        mLocationClient.stopLocation();
    }
}
