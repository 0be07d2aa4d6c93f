/*
 * Stand-in for Titanium's engine (not served here): what a script object is tied to.
 */
package org.appcelerator.kroll;

public interface KrollProxySupport {
}
