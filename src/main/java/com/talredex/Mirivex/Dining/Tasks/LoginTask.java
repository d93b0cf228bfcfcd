/*
 * Fetches a URL with HTTP credentials on a background thread and, on a 200 response, feeds the
 * whole body through the given SAX ContentHandler. The outcome reaches the listener on the UI
 * thread as the handler or null plus a status code: 200 when parsed, 502 for any other HTTP
 * status, 400 when any exception is thrown during the request or parse.
 */
package com.talredex.Mirivex.Dining.Tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.talredex.Mirivex.Dining.LoginListener;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class LoginTask extends AsyncTask<String, Void, ContentHandler> {
    private LoginListener listener;
    private String url;
    private String username;
    private String password;
    private int statusCode;
    private ContentHandler parser;

    public LoginTask(ContentHandler parser, LoginListener listener) {
        this.parser = parser;
        this.listener = listener;
    }

    /**
     * Expects three arguments in order: URL, user name, password; fewer throws
     * ArrayIndexOutOfBoundsException, since the indexing happens before the try block.
     */
    @Override
    protected ContentHandler doInBackground(String... urls) {
        url = urls[0];
        username = urls[1];
        password = urls[2];
        DefaultHttpClient httpclient = new DefaultHttpClient();
        ContentHandler admitcardParser = null;
        try {
            // The credentials are offered for any host and port the request reaches.
            httpclient.getCredentialsProvider().setCredentials(new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT),
                    new UsernamePasswordCredentials(username, password));
            HttpGet httpget = new HttpGet(url);

            System.out.println("executing request: " + httpget.getRequestLine());

            HttpResponse response;

            response = httpclient.execute(httpget);
            if (response.getStatusLine().getStatusCode() == 200) {
                Log.d("LoginListener", "Status Code" + response.getStatusLine());
                // on authentication success
                HttpEntity entity = response.getEntity();
                InputStream is = entity.getContent();

                SAXParserFactory spf = SAXParserFactory.newInstance();
                SAXParser sp = spf.newSAXParser();

                XMLReader xr = sp.getXMLReader();

                xr.setContentHandler(parser);
                // The body is read fully into a String and re-encoded as UTF-8, so the parser
                // always sees UTF-8 bytes whatever charset the reader decoded with.
                xr.parse(new InputSource(new ByteArrayInputStream(read(is).getBytes("UTF-8"))));
                // Only a completed parse returns the handler; every other path returns null.
                admitcardParser = parser;
                statusCode = 200;
            } else {
                statusCode = 502;
            }
        } catch (Exception e) {
            statusCode = 400;
        } finally {
            // When HttpClient instance is no longer needed, shut down the
            // connection manager to ensure immediate deallocation of all
            // system resources
            httpclient.getConnectionManager().shutdown();
        }

        return admitcardParser;
    }

    @Override
    protected void onPostExecute(ContentHandler result) {
        listener.onLoginReterived(result, statusCode);
    }

    /**
     * Reads lines until end of stream and joins them with line breaks dropped, e.g. "a\nb" becomes
     * "ab", then closes the stream.
     */
    private String read(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader r = new BufferedReader(new InputStreamReader(in), 1000);
        for (String line = r.readLine(); line != null; line = r.readLine()) {
            sb.append(line);
        }
        in.close();
        return sb.toString();
    }
}
