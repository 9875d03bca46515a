/*
 * Stand-in for Baidu Mobile Statistics (not served by any registry): events are written to the
 * log instead of being sent to the analytics service.
 */
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public class StatService {
    public static void onEvent(Context context, String eventId, String label) {
        Log.i("StatService", eventId + " " + label);
    }
}
