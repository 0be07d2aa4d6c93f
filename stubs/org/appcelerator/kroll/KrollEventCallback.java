/*
 * Stand-in for Titanium's engine (not served here): a listener that a script adds to a proxy.
 */
package org.appcelerator.kroll;

public interface KrollEventCallback {
	void call(Object data);
}
