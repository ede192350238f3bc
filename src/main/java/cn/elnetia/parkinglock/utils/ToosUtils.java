/*
 * Trims and tests input text. isTextNotEmpty treats whitespace-only text as empty, while
 * isStringNotEmpty does not trim, so " " counts as not empty there.
 */
package cn.elnetia.parkinglock.utils;

import android.widget.TextView;

/**
 * Checks on the text of input fields and on strings.
 */
public class ToosUtils {
	/** the view's text, trimmed */
	public static String getTextContent(TextView textView) {
		return textView.getText().toString().trim();
	}

	/** true when the view's trimmed text is not empty */
	public static boolean isTextNotEmpty(TextView textView) {
		return getTextContent(textView).length() > 0;
	}

	/** true for a non-null, non-empty string */
	public static boolean isStringNotEmpty(String str) {
		return str != null && str.length() > 0;
	}

	/** true for a mainland mobile number: 11 digits starting with 1 */
	public static boolean MatchPhone(String phone) {
		// matches needs the whole string to fit: 12345678901 passes, while 12 digits, 10 digits or
		// surrounding spaces fail.
		return phone != null && phone.matches("1\\d{10}");
	}
}
