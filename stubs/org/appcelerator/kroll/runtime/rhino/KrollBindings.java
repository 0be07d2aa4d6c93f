/*
 * Stand-in for Titanium's engine (not served here): maps proxy class names to the generated
 * prototype classes of the Rhino runtime, and keeps one shared prototype per class.
 */
package org.appcelerator.kroll.runtime.rhino;

import java.util.HashMap;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

public class KrollBindings {
	private static final Map<String, Class<? extends Proxy>> externalBindings = new HashMap<String, Class<? extends Proxy>>();
	private static final Map<Class<? extends Proxy>, Proxy> prototypes = new HashMap<Class<? extends Proxy>, Proxy>();

	public static void addExternalBinding(String className, Class<? extends Proxy> prototypeClass) {
		externalBindings.put(className, prototypeClass);
	}

	public static Class<? extends Proxy> getExternalBinding(String className) {
		return externalBindings.get(className);
	}

	/** The shared prototype of the class, made and given its methods on first use. */
	public static Proxy getProxyBinding(Context cx, Scriptable scope, String className, Class<? extends Proxy> prototypeClass) {
		Proxy prototype = prototypes.get(prototypeClass);
		if (prototype == null) {
			try {
				prototype = prototypeClass.getConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
			prototype.setParentScope(scope);
			prototype.activatePrototypeMap(prototype.getMaxPrototypeId());
			prototypes.put(prototypeClass, prototype);
		}
		return prototype;
	}
}
