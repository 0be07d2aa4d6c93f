/*
 * Stand-in for Titanium's engine (not served here): the older name of its log.
 */
package org.appcelerator.titanium.util;

public class Log extends org.appcelerator.kroll.common.Log {
}
