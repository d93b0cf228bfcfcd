/*
 * Callback receiving the parse handler and response code after a login attempt.
 */
package com.talredex.Mirivex.Dining;

import org.xml.sax.ContentHandler;

public interface LoginListener {
	void onLoginReterived(ContentHandler handler, int responseCode);
}
