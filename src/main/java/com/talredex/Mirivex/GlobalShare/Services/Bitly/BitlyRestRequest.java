package com.talredex.Mirivex.GlobalShare.Services.Bitly;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

import com.talredex.Mirivex.ApplicationController.ApplicationController;
import com.talredex.Mirivex.R;

/**
 * Class which establishes connection to Bitly site and retrieve short url
 * 
 * 
 */
public class BitlyRestRequest {

	/**
	 * Holds the query suffix with the response format and credentials. It is added after the
	 * encoded long URL.
	 */
	private String BitlyAuth;

	private DefaultHttpClient httpclient;

	/**
	 * @param bitlyLogin
	 *            - User name for bitly
	 * @param bitlyApiKey
	 *            - Secret key created by user in bitly site
	 */
	public BitlyRestRequest(String bitlyLogin, String bitlyApiKey) {

		// The bit_ly_shorten_url string must end where the long URL value starts, because this
		// suffix follows it directly.
		BitlyAuth = "&format=json&login=" + bitlyLogin + "&apiKey="
				+ bitlyApiKey;
		// One client per instance, reused for every call.
		httpclient = new DefaultHttpClient();

	}

	/**
	 * Returns short URL from bitly
	 * 
	 * @param longUrl
	 *            - Actual URL which needs to be shortened
	 * @return Short URL from bitly.com, or null if bitly reports an error
	 * @throws Exception
	 */
	public String getShortUrl(String longUrl) throws Exception {

		// The long URL is encoded so that its own "?" and "&" stay inside the one parameter. The
		// one-argument encode uses the platform default charset.
		String url = getBitlyUrl() + URLEncoder.encode(longUrl) + BitlyAuth;

		HttpGet httpget = new HttpGet(url);

		// Create a response object
		HttpResponse resp = httpclient.execute(httpget);
		InputStream content = resp.getEntity().getContent();

		// Get the response
		BufferedReader rd = new BufferedReader(new InputStreamReader(content));

		String line = "";
		StringBuilder builder = new StringBuilder();

		// Lines are joined without separators. This is fine for a single JSON object.
		while ((line = rd.readLine()) != null) {
			builder.append(line);
		}
		rd.close();

		String jsonText = builder.toString();
		JSONObject json = new JSONObject(jsonText);

		// Validate the JSON document
		int code = json.getInt("status_code");

		// Success depends on status_code in the JSON body, not on the HTTP status. If the field is
		// missing, a JSONException is thrown to the caller.
		if (code != 200) {

			return null;
		} else {
			JSONObject jsonData = json.getJSONObject("data");
			return jsonData.getString("url");

		}

	}

	/**
	 * Simple Getter :)
	 * 
	 * @return Bit.ly url for specific call, which needs to be appended,
	 *         encoded, and posted with authentication data
	 */
	private String getBitlyUrl() {

		return ApplicationController.getContext().getString(R.string.bit_ly_shorten_url);

	}

}
