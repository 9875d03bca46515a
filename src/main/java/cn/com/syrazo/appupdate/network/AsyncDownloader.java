/*
 * Streams the body of an HTTP URL into a file on AsyncTask's background thread and reports to an
 * optional listener on the main thread. execute takes the URL first and the file path second.
 * doInBackground publishes the running byte count after every chunk, onProgressUpdate turns it
 * into a percentage, and onPostExecute reports success once the stream ends.
 */
package cn.com.syrazo.appupdate.network;

import android.os.AsyncTask;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads execute(url, path) to the file, reporting progress and the end on the main thread.
 */
public class AsyncDownloader extends AsyncTask<String, Long, Boolean> {
    private AsyncDownloadListener downloadListener;
    /**
     * Saved by doInBackground so that onPostExecute can report which URL finished.
     */
    private String url;

    public interface AsyncDownloadListener {
        void onDownloading(int downloadPercent, long downloadLen, long requestLen);

        void onDownloadComplete(String url, boolean isComplete);
    }

    public void setDownloadListener(AsyncDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        url = params[0];
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // This is -1 when the server sends no length, and onProgressUpdate then reports 0
            // percent.
            long requestLen = connection.getContentLengthLong();
            long downloadLen = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(params[1])) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    downloadLen += n;
                    publishProgress(downloadLen, requestLen);
                }
            } finally {
                // Runs after both streams have closed, on success and on failure alike.
                connection.disconnect();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        if (downloadListener != null) {
            // Values arrive as (downloaded, total). For example, 512 of 2048 bytes gives
            // 512*100/2048 = 25 percent.
            int percent = values[1] > 0 ? (int) (values[0] * 100 / values[1]) : 0;
            downloadListener.onDownloading(percent, values[0], values[1]);
        }
    }

    @Override
    protected void onPostExecute(Boolean isComplete) {
        if (downloadListener != null) {
            downloadListener.onDownloadComplete(url, isComplete);
        }
    }
}
