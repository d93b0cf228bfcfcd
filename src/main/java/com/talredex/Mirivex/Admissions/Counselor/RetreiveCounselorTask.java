/*
 * Fetches counselors in the background from a feed URL. doInBackground appends whichever optional
 * parameters were set before execute, reads the whole response and parses it with
 * CounselorFeedParser through SAX. statusCode records the number of counselors, or -1 on any
 * failure. onPostExecute hands the list and status to the listener on the main thread, and after a
 * successful run isSearchBarOn reports the parser's search flag.
 */
package com.talredex.Mirivex.Admissions.Counselor;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.talredex.Mirivex.Admissions.Counselor.Model.Counselor;
import com.talredex.Mirivex.Admissions.Counselor.Parser.CounselorFeedParser;
import com.talredex.Mirivex.R;
import com.talredex.Mirivex.Utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import timber.log.Timber;

public class RetreiveCounselorTask extends AsyncTask<Void, Void, ArrayList<Counselor>> {

    private static final String TAG = "RetreiveCounselorTask";
    private OnCounselorRetreivedListener listener;
    private String strURL;
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask makes the background write
     * visible on the main thread.
     */
    private int statusCode;
    private String searchQuery;
    private String zip;
    private String highSchool;
    private String state;
    private String country;
    private String longitude;
    private String latitude;
    /**
     * Stays true when the fetch fails, because it is only updated after a successful parse.
     */
    private boolean isSearchBarAvailable = true;

    public RetreiveCounselorTask(Context context, OnCounselorRetreivedListener listener) {
        this.listener = listener;
        // Each parameter is appended with a leading "&", so the URL built here is expected to
        // already contain a query part.
        strURL = Utils.buildFeedUrl(context, R.string.findCounselorSubmit);
    }

    @Override
    protected ArrayList<Counselor> doInBackground(Void... params) {
        try {
            // Parameters that are null are left out. Only country and highSchool are URL-encoded;
            // the others are appended as given. For example, country "New Zealand" becomes
            // "&country=New+Zealand".
            StringBuilder buffer = new StringBuilder(strURL);
            if (latitude != null) {
                buffer.append("&lat=");
                buffer.append(latitude);
            }
            if (longitude != null) {
                buffer.append("&long=");
                buffer.append(longitude);
            }
            if (country != null) {

                buffer.append("&country=");
                buffer.append(URLEncoder.encode(country, "UTF-8"));
            }
            if (state != null) {

                buffer.append("&state=");
                buffer.append(state);
            }
            if (highSchool != null) {

                buffer.append("&highschool=");
                buffer.append(URLEncoder.encode(highSchool, "UTF-8"));
            }
            if (zip != null) {

                buffer.append("&zip=");
                buffer.append(zip);
            }

            if (searchQuery != null) {

                buffer.append("&s=");
                buffer.append(searchQuery);
            }
            Timber.d("Fired " + buffer.toString());
            URL url;
            url = new URL(buffer.toString());
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            InputStream inputStream = conn.getInputStream();

            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            XMLReader reader = parser.getXMLReader();
            // Turns off external entity resolution. A parser that doesn't support these features
            // throws SAXException, which is ignored so parsing still goes ahead.
            try {
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException ignored) {
                // the parser does not support switching these features
            }
            CounselorFeedParser counselorFeedParser = new CounselorFeedParser();
            reader.setContentHandler(counselorFeedParser);

            StringBuilder data = new StringBuilder();
            byte[] bytes = new byte[16384];
            int nread;

            // Reads in 16 KB chunks until read returns 0 or -1, decoding each chunk with the
            // platform default charset.
            while ((nread = inputStream.read(bytes, 0, bytes.length)) > 0) {
                data.append(new String(bytes, 0, nread));

            }
            // The assembled text is encoded to UTF-8 again so the parser reads it from memory.
            InputSource counselorXML = new InputSource(new ByteArrayInputStream(data.toString().getBytes("UTF-8")));
            reader.parse(counselorXML);

            int counselorRetreived = counselorFeedParser.getCounselors().size();
            // A successful fetch with no counselors gives 0, which is distinct from the -1 failure
            // status.
            statusCode = counselorRetreived;
            Timber.d("Fetched Counselors " + counselorRetreived);
            // Read from the parser only after parsing has finished.
            isSearchBarAvailable = counselorFeedParser.isSearchEnabled();
            return counselorFeedParser.getCounselors();

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, ":Error in getting the getParsedData data::" + e.toString());
        }
        // Reached only after an exception from URL building, the network, the SAX setup or
        // parsing, so the listener gets null with -1.
        statusCode = -1;
        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<Counselor> result) {
        // Runs on the main thread, and the listener must handle a null list.
        listener.onCounselorsRetreived(result, statusCode);
    }

    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }

    public String getSearchQuery() {
        return searchQuery;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getZip() {
        return zip;
    }

    public void setHighSchool(String highSchool) {
        this.highSchool = highSchool;
    }

    public String getHighSchool() {
        return highSchool;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getState() {
        return state;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountry() {
        return country;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getStrURL() {
        return strURL;
    }

    public void setStrURL(String strURL) {
        // Replaces the base URL and has an effect only if called before execute, since
        // doInBackground reads it.
        this.strURL = strURL;
    }

    public boolean isSearchBarOn() {
        // Reflects the parser's flag only after a successful run; before that, or after a failure,
        // it is true.
        return isSearchBarAvailable;
    }
}
