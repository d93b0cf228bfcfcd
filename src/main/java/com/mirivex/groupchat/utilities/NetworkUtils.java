/*
 * Sends form-encoded POST requests over HttpURLConnection. getEntity turns a map into a strictly
 * percent-encoded body, and getNetworkResponse writes it and reads the reply as UTF-8 through
 * readBody. Failures are logged and returned as null rather than thrown.
 */
package com.mirivex.groupchat.utilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import timber.log.Timber;

public class NetworkUtils {

    /**
     * Form body (application/x-www-form-urlencoded) of the parameters; null values are left out.
     */
    public static String getEntity(Map<String, String> params) {
        StringBuilder body = new StringBuilder();
        // Pairs appear in the map's iteration order.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() == null)
                continue;
            // "&" is written only between emitted pairs, so skipped null values leave no stray
            // separators.
            if (body.length() > 0)
                body.append('&');
            body.append(Constants.getEncodedValue(entry.getKey(), true)).append('=')
                    .append(Constants.getEncodedValue(entry.getValue(), true));
        }
        return body.toString();
    }

    /**
     * POSTs the form body to the URL and returns the response body, or null on failure.
     */
    public static String getNetworkResponse(String url, String entity) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(60000);
            connection.setReadTimeout(60000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(entity.getBytes("UTF-8"));
            out.close();
            // getInputStream throws for HTTP error statuses, so those also end as null.
            return readBody(connection);
        } catch (Exception e) {
            Timber.e(e, "POST %s", url);
            return null;
        } finally {
            // Runs after both success and failure, once the body has been read or the error
            // logged.
            if (connection != null)
                connection.disconnect();
        }
    }

    public static String readBody(HttpURLConnection connection) throws IOException {
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1)
            body.write(buffer, 0, read);
        in.close();
        // Bytes are collected first and decoded at the end, so multi-byte characters split across
        // two reads stay intact.
        return body.toString("UTF-8");
    }
}
