/*
 * Uploads one form body over an HttpURLConnection on a background thread. Reports progress through
 * the callback, then a result or a failure on the main thread. doInBackground writes the body in
 * chunks and publishes each new percentage, which onProgressUpdate forwards to the callback. A
 * null return stands for an IO error, a non-2xx status and a cancellation alike, and onPostExecute
 * turns it into onFailure. Like any AsyncTask, an instance executes only once.
 */
package co.calribex.webapp.common.utils;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import co.calribex.webapp.common.callback.TaskCallback;

/**
 * Posts an already URL-encoded form body and reports the upload progress (0-100), then the response
 * body, or a failure for an IO error or a non-2xx status. Callbacks run on the main thread; after
 * cancel(true) neither onResult nor onFailure is called.
 */
public class HttpPostTask extends AsyncTask<Void, Integer, String> {

    private static final int CHUNK = 4096;

    private final String url;
    private final String formBody;
    private final TaskCallback callback;

    public HttpPostTask(String url, String formBody, TaskCallback callback) {
        this.url = url;
        this.formBody = formBody;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Void... params) {
        HttpURLConnection connection = null;
        try {
            // formBody must not be null. body.length is the byte count declared as the fixed
            // length, so a multi-byte character counts as several bytes.
            byte[] body = formBody.getBytes("UTF-8");
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Fixed length sends the body as it is written, so the progress follows the upload.
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            int sent = 0;
            int lastPercent = -1;
            // Cancellation is checked once per chunk, so the write can stop partway; the check
            // after the loop then returns null. An empty body skips the loop and publishes no
            // progress.
            while (sent < body.length && !isCancelled()) {
                int count = Math.min(CHUNK, body.length - sent);
                out.write(body, sent, count);
                sent += count;
                // The 100L keeps sent * 100 from overflowing an int on large bodies. For example,
                // 10000 bytes gives 40, 81 and then 100 after the three chunks.
                int percent = (int) (sent * 100L / body.length);
                if (percent != lastPercent) {
                    lastPercent = percent;
                    publishProgress(percent);
                }
            }
            out.close();
            // For example, status 404 gives 404 / 100 = 4, so the task returns null without
            // reading the body.
            if (isCancelled() || connection.getResponseCode() / 100 != 2) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            byte[] buffer = new byte[CHUNK];
            int read;
            while ((read = in.read(buffer)) != -1) {
                response.write(buffer, 0, read);
            }
            in.close();
            // The response is decoded as UTF-8 whatever charset the server declares.
            return response.toString("UTF-8");
        } catch (IOException e) {
            AppLogger.logError("upload is error: " + e);
            return null;
        } finally {
            // Runs on every path, including a failure and an early null return.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        callback.onProgress(values[0]);
    }

    @Override
    protected void onPostExecute(String result) {
        // A null result covers an IO error, a non-2xx status and a cancellation, which the code
        // does not tell apart.
        if (result == null) {
            callback.onFailure();
        } else {
            callback.onResult(result);
        }
    }
}
