/*
 * Stand-in for Titanium's engine (not served here): turns script values into Java ones.
 */
package org.appcelerator.titanium.util;

public class TiConvert {
	public static boolean toBoolean(Object value) {
		return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(toString(value));
	}

	/** A number is cut to an int, a string parsed; nothing gives 0. */
	public static int toInt(Object value) {
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		return value == null ? 0 : Integer.parseInt(value.toString());
	}

	/** As toInt, but the default where the value is missing or not a whole number. */
	public static int toInt(Object value, int def) {
		try {
			return value == null ? def : toInt(value);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static String toString(Object value) {
		return value == null ? null : value.toString();
	}
}
