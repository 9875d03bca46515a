/*
 * Shows short toasts from either a literal message or a string resource id, and both overloads use
 * LENGTH_SHORT.
 */
package cn.com.syrazo.appupdate.util;

import android.content.Context;
import android.widget.Toast;

public final class Toasts {

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, int messageId) {
        Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
    }
}
