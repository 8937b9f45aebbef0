/*
 * Static helpers that share no state: a hex MD5 digest, two-decimal money text, the installed
 * version code, and the current time as formatted text.
 */
package com.dorlarix.wtd.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Util {

	/** Request signature: the MD5 of the UTF-8 text as 32 lower-case hex digits. */
	public static String MD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff maps bytes to 0..255, so -1 prints as "ff" and every byte
				// prints as exactly two digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Java platforms must provide MD5 and UTF-8, so the checked exception is wrapped
			// instead of declared.
			throw new RuntimeException(e);
		}
	}

	/** Money as text with two decimals: 12.5f gives "12.50". */
	public static String formatMethod(float value) {
		return String.format(Locale.US, "%.2f", value);
	}

	public static int getCurrVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// If the package is not found, the result is 0.
			return 0;
		}
	}

	public static String getLocaleTime(String pattern) {
		// Uses the device's default locale and time zone; a pattern such as "yyyy-MM-dd" follows
		// SimpleDateFormat, and an invalid pattern throws IllegalArgumentException.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
	}
}
