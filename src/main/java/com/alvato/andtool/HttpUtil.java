/*
 * Does one blocking GET: url and params are joined with no separator, so callers end url with "?"
 * as AdUtils.reportInstalled does. Any status but 200 gives null, and so does any I/O failure,
 * including the 10 s connect and 10 s read timeouts. Otherwise the whole body is read in 4 KiB
 * steps and decoded as UTF-8.
 */
package com.alvato.andtool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpUtil {
    /** a GET of url + params; the body, or null when the request fails */
    public static String request(String url, String params) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url + params).openConnection();
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            if (conn != null) {
                // The finally block runs on every path, the early null returns included, so each
                // connection is disconnected.
                conn.disconnect();
            }
        }
    }
}
