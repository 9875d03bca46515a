package com.welromex.repair.util;

import android.app.Activity;
import android.view.View;

public class StatusBarUtils {

    /**
     * Dark status bar icons, for the app's light bars.
     */
    public static void StatusBarLightMode(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
