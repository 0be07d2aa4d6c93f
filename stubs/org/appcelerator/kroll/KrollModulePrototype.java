/*
 * Stand-in for Titanium's engine (not served here): the parent of the modules' script prototypes.
 * It adds no methods of its own, so the chain goes on to the scope's Object.prototype.
 */
package org.appcelerator.kroll;

import org.appcelerator.kroll.runtime.rhino.Proxy;
import org.appcelerator.kroll.runtime.rhino.RhinoRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public abstract class KrollModulePrototype extends Proxy {
	public static Scriptable getProxyPrototype() {
		return ScriptableObject.getObjectPrototype(RhinoRuntime.getGlobalScope());
	}
}
