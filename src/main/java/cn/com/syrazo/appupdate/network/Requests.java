/*
 * Runs the app-version check over a plain HttpURLConnection. The request URL is built on the
 * caller's thread, the GET and the JSON parsing run on a new thread, and the outcome is posted to
 * the main thread through one shared Handler, so both listeners run there.
 */
package cn.com.syrazo.appupdate.network;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.welromex.repair.network.RetrofitUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The app-update calls. Each runs on its own thread and answers on the main thread; the server is
 * the app's, at RetrofitUtil's base URL.
 */
public final class Requests {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface Listener {
        void onResponse(JSONObject response);
    }

    public interface ErrorListener {
        void onErrorResponse(Exception error);
    }

    public static void appVersionCheck(String key, Listener listener, ErrorListener errorListener) {
        String url = RetrofitUtil.Companion.getInstance().getRetrofit().baseUrl()
                + "api/app/version?platform=android&key=" + Uri.encode(key);
        new Thread(() -> {
            try {
                JSONObject response = new JSONObject(get(url));
                MAIN.post(() -> listener.onResponse(response));
            } catch (IOException | JSONException e) {
                // Only network errors and JSON parse errors reach errorListener.
                MAIN.post(() -> errorListener.onErrorResponse(e));
            }
        }).start();
    }

    private static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // Decoding once, after the whole body is buffered, keeps intact any UTF-8 character
            // that straddles two reads.
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
