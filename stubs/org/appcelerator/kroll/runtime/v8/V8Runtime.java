/*
 * Stand-in for Titanium's engine (not served here): the V8 runtime records each module's bootstrap
 * class. Nothing calls bootstrap(): each one hands over to the module's engine-generated native
 * binding, which is not built here.
 */
package org.appcelerator.kroll.runtime.v8;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.appcelerator.kroll.KrollExternalModule;
import org.appcelerator.kroll.KrollRuntime;

public final class V8Runtime extends KrollRuntime {
	private final Map<String, Class<? extends KrollExternalModule>> externalModules = new LinkedHashMap<String, Class<? extends KrollExternalModule>>();

	public void addExternalModule(String id, Class<? extends KrollExternalModule> bootstrapClass) {
		externalModules.put(id, bootstrapClass);
	}

	public Map<String, Class<? extends KrollExternalModule>> getExternalModules() {
		return Collections.unmodifiableMap(externalModules);
	}
}
