/*
 * Stand-in for Titanium's engine (not served here): whether debug logging is on.
 */
package org.appcelerator.titanium.util;

public class TiConfig {
	public static boolean LOGD = false;
}
