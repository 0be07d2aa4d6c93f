/*
 * Stand-in for Titanium's engine (not served here): the global scope that scripts run in.
 */
package org.appcelerator.kroll.runtime.rhino;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

public class RhinoRuntime {
	private static Scriptable globalScope;

	public static synchronized Scriptable getGlobalScope() {
		if (globalScope == null) {
			Context cx = Context.enter();
			try {
				globalScope = cx.initStandardObjects();
			} finally {
				Context.exit();
			}
		}
		return globalScope;
	}
}
