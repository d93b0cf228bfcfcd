package com.talredex.Mirivex.Social.Linkedin;

import com.google.code.linkedinapi.client.impl.LinkedInApiXppClient;

import java.io.InputStream;

/**
 * linkedin-j's XPP client with raw calls for the API urls it has no method for.
 */
public class LinkedInClient extends LinkedInApiXppClient {

	/**
	 * Key and secret are handed to the linkedin-j client, which signs each call with them.
	 */
	public LinkedInClient(String consumerKey, String consumerSecret) {
		super(consumerKey, consumerSecret);
	}

	/**
	 * Signed GET of an API url; returns the response body.
	 */
	public InputStream callApiByUrl(String url) {
		return callApiMethod(url);
	}

	/**
	 * Passes the id unchanged to the inherited unfollowCompany.
	 */
	public void unFollowCompanybyID(String companyId) {
		unfollowCompany(companyId);
	}
}
