package cn.com.syrazo.appupdate.util;

import android.util.Log;

public final class LogUtils {
    private static final String TAG = "appupdate";

    /**
     * Without arguments the text is logged as it is, so a '%' in it is not read as a format.
     */
    public static void d(String format, Object... args) {
        Log.d(TAG, args.length == 0 ? format : String.format(format, args));
    }
}
