/*
 * Fetches schools from a URL passed as the first execute argument. It reads the whole response
 * into memory and parses it with SchoolFeedParser through SAX. onPostExecute reports the list and
 * the school count to the listener, or null and -1 if anything in the fetch or parse throws.
 */
package com.talredex.Mirivex.Admissions.Counselor;

import android.os.AsyncTask;
import android.util.Log;

import com.talredex.Mirivex.Admissions.Counselor.Model.School;
import com.talredex.Mirivex.Admissions.Counselor.Parser.SchoolFeedParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import timber.log.Timber;

public class RetreiveSchoolTask extends AsyncTask<String, Void, ArrayList<School>> {

	private static final String TAG = "RetrieveSchoolTask";
	private OnSchoolRetrievedListener listener;
	private int statusCode;

	public RetreiveSchoolTask(OnSchoolRetrievedListener listener) {
		this.listener = listener;
	}

	@Override
	protected ArrayList<School> doInBackground(String... params) {
		// Execute must be given the URL. This read sits outside the try, so a missing argument is
		// not turned into the -1 result.
		String stringUrl = params[0];
		try {
			Timber.d("Fired " + stringUrl);
			URL url = new URL(stringUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			InputStream inputStream = conn.getInputStream();

			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			// Turns off external entity resolution. A parser that doesn't support these features
			// is still used, with the SAXException ignored.
			try {
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException ignored) {
				// the parser does not support switching these features
			}
			SchoolFeedParser schoolFeedParser = new SchoolFeedParser();
			reader.setContentHandler(schoolFeedParser);

			StringBuilder data = new StringBuilder();
			byte[] bytes = new byte[16384];
			int nread;

			// Reads in 16 KB chunks until read returns 0 or -1. The text is then encoded to UTF-8
			// again for the parser.
			while ((nread = inputStream.read(bytes, 0, bytes.length)) > 0) {
				data.append(new String(bytes, 0, nread));
			}
			InputSource schoolXML = new InputSource(new ByteArrayInputStream(
					data.toString().getBytes("UTF-8")));
			reader.parse(schoolXML);
			int counselorRetreived = schoolFeedParser.getSchools().size();
			// A count of schools, so 0 means a successful but empty feed.
			statusCode = counselorRetreived;
			Timber.d("Fetched Schools " + counselorRetreived);
			return schoolFeedParser.getSchools();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, ":Error in getting the getParsedData data::"
					+ e.toString());
		}
		// Reached only after an exception, so the listener gets null with -1.
		statusCode = -1;
		return null;
	}

	@Override
	protected void onPostExecute(ArrayList<School> result) {
		listener.onSchoolRetreived(result, statusCode);
	}
}
