/*
 * Looks up messages in the "sunfarm" resource bundle, which is loaded once for the default locale
 * with Locale.CHINA as a fallback, and formats them with MessageFormat when arguments are given.
 */
package com.quanorix.sunfarm;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public final class MessageFactory {
	static ResourceBundle resourceBundle;

	static {
		try {
			resourceBundle = ResourceBundle.getBundle("sunfarm", Locale
					.getDefault());
		} catch (Throwable t) {
			resourceBundle = ResourceBundle.getBundle("sunfarm", Locale.CHINA);
		}
	}

	final static String bundleName = "sunfarm";

	public static String getMessage(String key, Object... objs) {
		if (key == null) {
			return "";
		}
		// A key missing from the bundle makes getString throw MissingResourceException instead of
		// returning null.
		String msg = resourceBundle.getString(key);

		if (msg == null)
			return "";
		if (objs == null || objs.length == 0)
			return msg;
		return MessageFormat.format(msg, objs);
	}
	/**
	 * A call with only a key resolves to this fixed-arity overload, so its text is returned
	 * without MessageFormat processing.
	 */
	public static String getMessage(String key) {
		if (key == null) {
			return "";
		}
		String msg = resourceBundle.getString(key);
		if (msg == null)
			return "";
		return msg;
	}
}
