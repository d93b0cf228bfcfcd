package com.talredex.Mirivex.Utils;

import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the session cookies that the login requests receive, per host, so
 * that they can be handed to the web views afterwards
 */
public class CookieManager {

	private final Map<String, Map<String, String>> store = new HashMap<String, Map<String, String>>();

	/**
	 * Stores every Set-Cookie header of the (already connected) connection
	 */
	public synchronized void storeCookies(URLConnection conn) {
		// Hosts are stored lower case, which lets getCookies compare them with equals().
		String host = conn.getURL().getHost().toLowerCase();
		Map<String, String> hostCookies = store.get(host);
		if (hostCookies == null) {
			// Insertion order is kept, and a cookie set again keeps its first place.
			hostCookies = new LinkedHashMap<String, String>();
			store.put(host, hostCookies);
		}
		for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
			// HttpURLConnection lists the status line under a null key.
			if (header.getKey() == null || !header.getKey().equalsIgnoreCase("Set-Cookie"))
				continue;
			for (String cookie : header.getValue()) {
				int eq = cookie.indexOf('=');
				// Skips values with no '=' or with an empty name.
				if (eq <= 0)
					continue;
				// The whole header value is stored, attributes included; a later cookie of the
				// same name replaces the earlier one.
				hostCookies.put(cookie.substring(0, eq).trim(), cookie);
			}
		}
	}

	/**
	 * @return the cookies stored for the host of the url, or for any host of
	 *         the domain when one is given; null when there are none
	 */
	public synchronized List<String> getCookies(String url, String domain) {
		String urlHost = null;
		try {
			urlHost = new URL(url).getHost().toLowerCase();
		} catch (Exception e) {
			// not a URL: only the domain can match
		}
		List<String> cookies = new ArrayList<String>();
		for (Map.Entry<String, Map<String, String>> entry : store.entrySet()) {
			String host = entry.getKey();
			if (host.equals(urlHost)
					|| (domain != null && (host.equalsIgnoreCase(domain) || host.endsWith("." + domain.toLowerCase()))))
				cookies.addAll(entry.getValue().values());
		}
		// null rather than an empty list when nothing matches.
		return cookies.isEmpty() ? null : cookies;
	}
}
