/*
 * Stand-in for Titanium's engine (not served here): the app's stylesheet, which holds no styles
 * here.
 */
package org.appcelerator.titanium;

public class TiStylesheet {
}
