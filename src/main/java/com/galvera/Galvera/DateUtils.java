package com.galvera.Galvera;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Hashing and date parsing for the Galvera API.
 */
public final class DateUtils {

	/**
	 * The SHA-1 digest of the text's UTF-8 bytes, as hex.
	 */
	public static String hash(String text) throws Exception {
		// SHA-1 gives 20 bytes, so the result is 40 hex characters.
		byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			// Two upper-case digits per byte: 10 becomes "0A".
			hex.append(String.format("%02X", b));
		}
		return hex.toString();
	}

	/**
	 * Parses an ISO-8601 time such as "2014-03-01T12:30:00Z" or "...+02:00"; null when the text
	 * is null or not such a time.
	 */
	public static Date parseDate(String text) {
		if (text == null) {
			return null;
		}
		// The Z pattern takes "+0200" only: "2014-03-01T12:30:00+02:00" becomes
		// "2014-03-01T12:30:00+0200".
		String normalized = text.replaceAll("Z$", "+0000").replaceAll("([+-]\\d\\d):(\\d\\d)$", "$1$2");
		try {
			// A new format on each call, since SimpleDateFormat must not be shared between
			// threads.
			return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).parse(normalized);
		} catch (Exception e) {
			return null;
		}
	}
}
