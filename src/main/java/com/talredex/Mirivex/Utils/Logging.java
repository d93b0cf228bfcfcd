package com.talredex.Mirivex.Utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.talredex.Mirivex.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

//mail the log file from the application
public class Logging {
    public static final String TAG = "Mirivex_LOGS";
    public static final String logfile = "Mirivex_Android_Log.txt";
    private String mFilterSpecs;
    public static final String LINE_SEPARATOR = System .getProperty("line.separator");
    private CollectSendLogTask mCollectSendLogTask;
    private Activity mcontext;
    private String sdUri;
    private String mEmail;
    private String sdPath;

    public Logging(Activity context) {
        mcontext = context;
        mEmail = context.getString(R.string.email_address);
        sdPath = Environment.getExternalStorageDirectory() + File.separator + mcontext.getPackageName();
        // Same location storeInSDCard writes to, so the mail attachment is the external copy of
        // the log.
        sdUri = "file://" + sdPath +File.separator+ logfile;

    }

    /**
     * Initiate a String array with the filter that will be passed to the Logcat
     * task, Create a new collect and send log AsyncTask and execute the it and
     * pass the filter that was created
     */
    public void collectAndSendLog() {
        // Collect and send logcat
        mFilterSpecs = "*:*";
        ArrayList<String> list = new ArrayList<>();
        list.add(mFilterSpecs);
        // The list is the single varargs element, which doInBackground reads as filterSpecs[0].
        mCollectSendLogTask = (CollectSendLogTask) new CollectSendLogTask().execute(list);
    }

    /**
     *
     * AsyncTask Task that will run a binary called logcat to capture the log
     * and output it to a file. Parameter Passed in take a string . Returns a
     * String builder
     *
     */
    private class CollectSendLogTask extends
            AsyncTask<ArrayList<String>, Void, StringBuilder> {

        /**
         * Created together with the task object, on the thread that calls collectAndSendLog, so
         * that must be the UI thread.
         */
        ProgressDialog postDialog = new ProgressDialog(mcontext);

        private OutputStreamWriter osw = null;

        /**
         * Initial settings for the progress dialog and to create the log file
         */
        @Override
        protected void onPreExecute() {
            postDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            postDialog.setMessage("writing log data to file...");
            postDialog.setCancelable(false);
            postDialog.show();
            Log.e(TAG,"CollectSendLogTask : Write the Log ");
            // Write the clogcat log to a file
            try {
                // onPreExecute runs on the UI thread before doInBackground, so the header is
                // written first and osw is ready for the logcat lines. MODE_PRIVATE replaces any
                // earlier log. If opening fails, osw stays null and every later write throws and
                // is caught, so logcat is still read to the end.
                FileOutputStream fos = mcontext.openFileOutput(logfile,
                        mcontext.MODE_PRIVATE);
                osw = new OutputStreamWriter(fos);
                try {
                    osw.write("Application Package: "+mcontext.getPackageName());
                    osw.write(LINE_SEPARATOR);
                    osw.write("Android OS "+Build.VERSION.RELEASE);
                    osw.write(LINE_SEPARATOR);
                    osw.write("Phone: "+Build.PRODUCT);
                    osw.write(LINE_SEPARATOR);
                    osw.write("Manufacturer: "+Build.MANUFACTURER);
                    osw.write(LINE_SEPARATOR);
                    osw.write("Model: "+Build.MODEL);
                    osw.write(LINE_SEPARATOR);
                    osw.write("Brand/Carrier: "+Build.BRAND);
                    osw.write(LINE_SEPARATOR);
                    osw.write("***************************************************************************************************");
                    osw.write(LINE_SEPARATOR);

                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        /**
         * When the logcat binary is run it collects the LOGCAT log with the time
         * stamp per line and saves to a file, which is then copied to the SD card.
         * Returns an empty string builder.
         */
        @Override
        protected StringBuilder doInBackground(ArrayList<String>... filterSpecs) {
            // collect the LOGCAT log
            StringBuilder log = new StringBuilder();
            try {
                // "-d" dumps the current buffer and exits, which lets readLine reach end of
                // stream. "-v time" puts a timestamp on each line. The filter specs come after
                // these options, so "*:*" gives logcat time *:*.
                ArrayList<String> commandLine = new ArrayList<String>();
                commandLine.add("logcat");
                commandLine.add("-d");
                commandLine.add("-v");
                commandLine.add("time");
                ArrayList<String> specs = null;
                if ((filterSpecs != null) && (filterSpecs.length > 0)) {
                    specs = filterSpecs[0];
                }
                if (specs != null) {
                    commandLine.addAll(specs);
                }

                Log.e(TAG, "commandLine) " + commandLine);

                Process process = Runtime.getRuntime().exec(
                        commandLine.toArray(new String[0]));
                BufferedReader bufferedReader = new BufferedReader(
                        new InputStreamReader(process.getInputStream()));
                String tmp = null;
                while ((tmp = bufferedReader.readLine()) != null) {

                    try {
                        osw.write(tmp);
                        osw.write(LINE_SEPARATOR);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The writer must be flushed and closed before storeInSDCard, which reopens the
                // same internal file. Unflushed lines would be missing from the copy.
                try {
                    osw.flush();
                    osw.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                bufferedReader.close();

                // store file into SDcard
                storeInSDCard();

            } catch (IOException e) {
                Log.d(TAG, "CollectLogTask.doInBackground failed", e);
            }

            // Always empty; onPostExecute does not use it.
            return log;
        }

        /**
         * After completion cancel the progress dialog and offer to send the
         * log file stored on the SD card via email.
         */
        @Override
        protected void onPostExecute(StringBuilder log) {

            if (postDialog.isShowing())
                postDialog.dismiss();
            // Send via email
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("plain/text");


            Log.e(TAG, ": Send Mail ");
            // Send via email
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                    new String[] { mEmail });
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                    "Acme Android Error Log");
            emailIntent.putExtra( android.content.Intent.EXTRA_CC, new String [] {
                    ""});
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Acme Android Error Log is attached.");
            // If the copy failed, this URI refers to a missing file or one left from an earlier
            // run.
            emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse(sdUri));

            mcontext.startActivity(Intent.createChooser(emailIntent,
                    "Email"));


        }
    }
    public void storeInSDCard() {
        Log.e(TAG,"Inside Storeinsdcard()");
        File file = new File(mcontext.getFilesDir(), logfile);
        if (file.exists()) {
            Log.e(TAG, ":Inside the Storedb() in RemoteService  ");


            try {
                InputStream in_s = mcontext.openFileInput(logfile);
                //if dir does not exist create it
                File mpath = new File(sdPath);
                if (!mpath.exists()) {
                    mpath.mkdir();
                }
                // write the inputstream to a FileOutputStream
                byte[] buffer = new byte[1024];
                int read;
                OutputStream out = new FileOutputStream(sdPath + "/" +logfile);
                // read returns -1 at end of stream, and > 0 stops there.
                while ((read = in_s.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
                out.flush();
                out.close();
                in_s.close();
            } catch (Exception e) {
                Log.e(TAG, " Error at :=" + e.toString());
            }
        }
    }

}
