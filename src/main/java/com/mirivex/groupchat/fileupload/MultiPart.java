/*
 * Builds a multipart/form-data body by hand and posts it over HttpURLConnection.
 * SendMultipartRequest turns a query-style string into an ordered field map and hands it to send.
 * send writes every non-null field as a text part, streams each file as a part under one shared
 * name, writes the closing boundary and returns the body read from the connection. The connection
 * is disconnected even when writing or reading throws.
 */
package com.mirivex.groupchat.fileupload;

import com.mirivex.groupchat.utilities.NetworkUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * multipart/form-data POST of text fields and files.
 */
public class MultiPart {

    /**
     * Multipart framing needs CRLF line ends between boundaries, part headers and content.
     */
    private static final String CRLF = "\r\n";

    /**
     * Sends the "name=value&..." fields and the file as a part named after its type ("photo" or "video");
     * returns the response body.
     */
    public static String SendMultipartRequest(String url, String urlEncodedFields, String filePath, String type) throws IOException {
        // LinkedHashMap keeps the fields in input order; a repeated name keeps its first position
        // but takes the last value.
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : urlEncodedFields.split("&")) {
            // Only the value is URL-decoded, and pairs with no '=' or an empty name (eq of -1 or
            // 0) are dropped, so "a=1&b=x%20y&c" yields a=1 and b="x y".
            int eq = pair.indexOf('=');
            if (eq > 0)
                fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return send(url, fields, type, Collections.singletonList(filePath), null);
    }

    /**
     * Sends the fields (null values left out), then each file as a part named fileField; mimeType null means
     * guessed from the file name. Returns the response body.
     */
    static String send(String url, Map<String, String> fields, String fileField, List<String> paths, String mimeType) throws IOException {
        // The boundary only has to differ from the content; the millisecond timestamp makes it
        // change from request to request.
        String boundary = "----MirivexBoundary" + System.currentTimeMillis();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(60000);
            connection.setReadTimeout(120000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream out = connection.getOutputStream();
            for (Map.Entry<String, String> field : fields.entrySet()) {
                if (field.getValue() != null)
                    write(out, "--" + boundary + CRLF + "Content-Disposition: form-data; name=\"" + field.getKey() + "\""
                            + CRLF + CRLF + field.getValue() + CRLF);
            }
            for (String path : paths) {
                File file = new File(path);
                // An explicit mimeType wins; otherwise the type is guessed from the file name, and
                // when none is known the part is labelled application/octet-stream.
                String type = mimeType != null ? mimeType : URLConnection.guessContentTypeFromName(file.getName());
                write(out, "--" + boundary + CRLF + "Content-Disposition: form-data; name=\"" + fileField + "\"; filename=\""
                        + file.getName() + "\"" + CRLF + "Content-Type: " + (type != null ? type : "application/octet-stream")
                        + CRLF + CRLF);
                InputStream in = new FileInputStream(file);
                byte[] buffer = new byte[8192];
                int read;
                // Copies the file in 8 KB chunks, so a large file is never held in memory whole.
                while ((read = in.read(buffer)) != -1)
                    out.write(buffer, 0, read);
                in.close();
                write(out, CRLF);
            }
            // The closing boundary ends with "--", which ends the body; the stream is closed
            // before the response is read.
            write(out, "--" + boundary + "--" + CRLF);
            out.close();
            return NetworkUtils.readBody(connection);
        } finally {
            connection.disconnect();
        }
    }

    private static void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes("UTF-8"));
    }
}
