package com.talredex.Mirivex.Social.Linkedin;

import com.talredex.Mirivex.Social.Model.LinkedinItem;

/**
 * The LinkedIn links of the app's social feed, shared by the LinkedIn fragments.
 */
public class SocialRequests {

	/**
	 * Null until LinkedInLanding has loaded the feed; set before its tab fragment is added.
	 */
	public static LinkedinItem linkedindata;
}
