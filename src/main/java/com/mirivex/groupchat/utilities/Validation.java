package com.mirivex.groupchat.utilities;

import android.widget.EditText;

import java.util.regex.Pattern;

public class Validation {
	private static final String REQUIRED_MSG = "Required";
	private static final String PHONE_MSG = "##########";
	private static final String EMAIL_MSG = "Invalid email";
	private static final String GROUP_ID_MSG = "Invalid group code";

	/**
	 * The last domain label must be at least two letters.
	 */
	private static final String EMAIL_REGEX = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
	/**
	 * Pattern.matches checks the whole text, so exactly ten digits are required.
	 */
	private static final String PHONE_REGEX = "\\d{10}"; // regular expression to validate phone numbers.

	/**
	 * At least one letter, digit, hyphen or underscore.
	 */
	private static final String GROUP_ID_REGEX = "([A-Za-z0-9\\-\\_]+)";

	
	public static boolean isEmailAddress(EditText editText, boolean required) {

		return isValid(editText, EMAIL_REGEX, EMAIL_MSG, required);
	}
	
	public static boolean isGroupId(EditText editText, boolean required) {

		return isValid(editText, GROUP_ID_REGEX, GROUP_ID_MSG, required);
	}

	public static boolean isPhoneNumber(EditText editText, boolean required) {

		return isValid(editText, PHONE_REGEX, PHONE_MSG, required);
	}

	/**
	 * Text is trimmed before matching. Blank text passes unless required, and any earlier error is
	 * cleared first so a stale message does not stay on the field.
	 */
	public static boolean isValid(EditText editText, String regex, String message, boolean required) {
		String text = editText.getText().toString().trim();
		// clearing the error, if it was previously set by some other values
		editText.setError(null);

		// text required and editText is blank, so return false
		if (required && !hasText(editText))
			return false;

		// pattern doesn't match so returning false
		if (text.length() > 0 && !Pattern.matches(regex, text)) {
			editText.setError(message);
			return false;
		}

		return true;
	}

	// check the input field has any text or not
	// return true if it contains text otherwise false
	public static boolean hasText(EditText editText) {
		String text = editText.getText().toString().trim();
		editText.setError(null);

		// length 0 means there is no text
		if (text.length() == 0) {
			editText.setError(REQUIRED_MSG);
			return false;
		}

		return true;
	}
}
