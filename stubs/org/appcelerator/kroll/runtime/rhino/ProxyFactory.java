/*
 * Stand-in for Titanium's engine (not served here): makes the script object of a proxy class by
 * its name.
 */
package org.appcelerator.kroll.runtime.rhino;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

public class ProxyFactory {
	public static Scriptable createRhinoProxy(Context cx, Scriptable scope, String className, Object[] args) {
		Class<? extends Proxy> prototypeClass = KrollBindings.getExternalBinding(className);
		if (prototypeClass == null) {
			throw new IllegalArgumentException("No binding for " + className);
		}
		return KrollBindings.getProxyBinding(cx, scope, className, prototypeClass).jsConstructor(scope, args);
	}
}
