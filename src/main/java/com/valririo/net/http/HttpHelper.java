/*
 * Opens an HTTP GET and returns its body stream only for status 200, with a 10-second connect
 * timeout and a 30-second read timeout.
 */
package com.valririo.net.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpHelper {

    public static InputStream openStream(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(30000);
        // getResponseCode sends the request; any status other than 200 is thrown as an
        // IOException.
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            conn.disconnect();
            throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
        }
        // The caller must close the returned stream.
        return conn.getInputStream();
    }
}
