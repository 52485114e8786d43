// Stand-in for the Baidu map SDK's AsyncHttpClient: fetches a URL with HttpURLConnection on a background thread and reports the body or the failure.
package com.baidu.mapapi.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Each get starts a new thread that reads the whole body as UTF-8; a malformed url reports
 * REQUEST_ERROR, a non-200 status SERVER_ERROR and an I/O failure NETWORK_ERROR.
 */
public class AsyncHttpClient {

    /** Calls back on the background thread: onSuccess(body) for HTTP 200, otherwise onFailed. */
    public void get(final String url, final HttpClient.ProtoResultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        callback.onFailed(HttpClient.HttpStateError.SERVER_ERROR);
                        return;
                    }
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                    in.close();
                    callback.onSuccess(out.toString("UTF-8"));
                } catch (MalformedURLException | IllegalArgumentException e) {
                    callback.onFailed(HttpClient.HttpStateError.REQUEST_ERROR);
                } catch (IOException e) {
                    callback.onFailed(HttpClient.HttpStateError.NETWORK_ERROR);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }
}
