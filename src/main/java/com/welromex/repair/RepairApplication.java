/*
 * Sets up the app process: it initializes Fresco for image loading, then hands the application to
 * AuthCenter's singleton.
 */
package com.welromex.repair;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.welromex.repair.activity.auth.AuthCenter;

public class RepairApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
        AuthCenter.getInstance().init(this);
    }
}
