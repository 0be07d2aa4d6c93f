/*
 * Stand-in for Titanium's engine (not served here): the context that older proxies are made with.
 */
package org.appcelerator.titanium;

public class TiContext {
}
