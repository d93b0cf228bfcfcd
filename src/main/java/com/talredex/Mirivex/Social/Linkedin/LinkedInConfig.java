package com.talredex.Mirivex.Social.Linkedin;

/**
 * OAuth settings of the LinkedIn client.
 */
public class LinkedInConfig {

	public static String CONSUMER_KEY = "";
	public static String CONSUMER_SECRET = "";
	/**
	 * Sent with the request-token call; the verifier comes back on this uri.
	 */
	public static String OAUTH_CALLBACK_URL = "x-oauthflow-linkedin://callback";
}
