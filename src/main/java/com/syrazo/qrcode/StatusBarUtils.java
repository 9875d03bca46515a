/*
 * Forwards the light status-bar call unchanged to the repair app's StatusBarUtils.
 */
package com.syrazo.qrcode;

import android.app.Activity;

public class StatusBarUtils {

    public static void StatusBarLightMode(Activity activity) {
        com.welromex.repair.util.StatusBarUtils.StatusBarLightMode(activity);
    }
}
