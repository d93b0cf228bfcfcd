package com.talredex.Mirivex.Radio.Utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

/**
 * A local HTTP proxy for old media players that cannot stream some urls themselves.
 * A request for http://127.0.0.1:port/&lt;url&gt; is answered with the content of &lt;url&gt;.
 */
public class StreamProxy implements Runnable {

    private static final String TAG = "StreamProxy";
    private ServerSocket socket;
    private Thread thread;
    private volatile boolean isRunning;

    public void init() {
        try {
            socket = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"));
            // The five second accept timeout lets run wake up and recheck isRunning even when no
            // client connects.
            socket.setSoTimeout(5000);
        } catch (IOException e) {
            Log.e(TAG, "Error initializing server", e);
        }
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public void start() {
        // Set before the thread starts so the loop in run does not exit at once.
        isRunning = true;
        thread = new Thread(this);
        thread.start();
    }

    public void stop() {
        isRunning = false;
        if (thread != null) {
            thread.interrupt();
        }
        try {
            // Closing the socket makes a pending accept throw; that is logged, and the loop then
            // sees isRunning false and ends without waiting for the timeout.
            socket.close();
        } catch (IOException e) {
            Log.e(TAG, "Error closing server", e);
        }
    }

    @Override
    public void run() {
        while (isRunning) {
            try {
                // Each client gets its own thread, so one long stream does not hold up the next
                // accept.
                final Socket client = socket.accept();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        processRequest(client);
                    }
                }).start();
            } catch (java.net.SocketTimeoutException e) {
                // Wait again for a request.
            } catch (IOException e) {
                Log.e(TAG, "Error connecting to client", e);
            }
        }
    }

    private void processRequest(Socket client) {
        HttpURLConnection connection = null;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream()));
            String[] requestLine = reader.readLine().split(" ");
            // The second space-separated token of the request line is the path; dropping its
            // leading slash leaves the remote url that the client appended to the proxy's own
            // address.
            String url = requestLine[1].substring(1);
            connection = (HttpURLConnection) new URL(url).openConnection();
            InputStream data = connection.getInputStream();
            OutputStream out = client.getOutputStream();
            String contentType = connection.getContentType();
            out.write(("HTTP/1.0 200 OK\r\nContent-Type: "
                    + (contentType == null ? "audio/mpeg" : contentType) + "\r\n\r\n").getBytes());
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks until the remote stream ends or stop clears isRunning.
            while (isRunning && (read = data.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
            data.close();
        } catch (Exception e) {
            Log.e(TAG, "Error streaming", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            try {
                client.close();
            } catch (IOException e) {
                Log.e(TAG, "Error closing client", e);
            }
        }
    }
}
