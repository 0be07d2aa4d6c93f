/*
 * Stand-in for Titanium's engine (not served here): whether debug logging is on.
 */
package org.appcelerator.kroll.common;

public class TiConfig {
	public static boolean LOGD = false;
}
