/*
 * Downloads the body of an HTTPS URL as one string. Any failure while opening, connecting or
 * reading is printed and yields an empty string, including a non-HTTPS URL that fails the cast.
 * Only closing the stream can throw IOException to the caller.
 */
package com.mirivex.groupchat.places;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class DownloadUrl {

    public String readUrl(String mapsApiDirectionsRequestURL) throws IOException {

        String responseString = "";
        InputStream inputStream = null;
        HttpsURLConnection httpsURLConnection = null;

        try {
            URL requestURL = new URL(mapsApiDirectionsRequestURL);
            httpsURLConnection = (HttpsURLConnection) requestURL.openConnection();
            httpsURLConnection.connect();
            inputStream = httpsURLConnection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
            StringBuffer stringBuffer = new StringBuffer();
            String line;

            // readLine drops line terminators, so lines are joined directly: a body of a, newline,
            // b returns "ab".
            while ((line = br.readLine()) != null) {
                stringBuffer.append(line);
            }

            responseString = stringBuffer.toString();
            br.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
            if (httpsURLConnection != null) {
                httpsURLConnection.disconnect();
            }
        }

        return responseString;
    }

}
