/*
 * Stand-in for Titanium's engine (not served here): a native object that scripts reach, with its
 * properties, its creation dict and the event listeners that scripts add.
 */
package org.appcelerator.kroll;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.appcelerator.titanium.TiApplication;
import org.appcelerator.titanium.TiContext;
import org.mozilla.javascript.Scriptable;

public class KrollProxy implements KrollProxySupport {
	private final KrollDict properties = new KrollDict();
	private final Map<String, List<KrollEventCallback>> listeners = new HashMap<String, List<KrollEventCallback>>();

	public KrollDict getProperties() {
		return properties;
	}

	public boolean hasProperty(String name) {
		return properties.containsKey(name);
	}

	public Object getProperty(String name) {
		return properties.get(name);
	}

	public void setProperty(String name, Object value) {
		properties.put(name, value);
	}

	public void handleCreationDict(KrollDict options) {
		properties.putAll(options);
	}

	public void addEventListener(String event, KrollEventCallback listener) {
		List<KrollEventCallback> list = listeners.get(event);
		if (list == null) {
			list = new ArrayList<KrollEventCallback>();
			listeners.put(event, list);
		}
		list.add(listener);
	}

	public boolean hasListeners(String event) {
		List<KrollEventCallback> list = listeners.get(event);
		return list != null && !list.isEmpty();
	}

	public boolean fireEvent(String event, Object data) {
		if (!hasListeners(event)) {
			return false;
		}
		for (KrollEventCallback listener : new ArrayList<KrollEventCallback>(listeners.get(event))) {
			listener.call(data);
		}
		return true;
	}

	public Activity getActivity() {
		return TiApplication.getAppCurrentActivity();
	}

	/** Makes the proxy for a script object with the class's no-argument constructor. */
	public static KrollProxy createProxy(Class<? extends KrollProxy> proxyClass, Scriptable rhinoObject, Object[] args, String creationUrl) {
		try {
			// The rhinoObject and creationUrl arguments are ignored in this stub, which only
			// builds the proxy and copies a leading map into its properties; Titanium's
			// createProxy also ties the new proxy to its script object and creation URL.
			return withCreationDict(proxyClass.getConstructor().newInstance(), args);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Like createProxy, for proxies that take the older TiContext constructor. */
	public static KrollProxy createDeprecatedProxy(Class<? extends KrollProxy> proxyClass, Scriptable rhinoObject, Object[] args, String creationUrl) {
		try {
			return withCreationDict(proxyClass.getConstructor(TiContext.class).newInstance(new TiContext()), args);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static KrollProxy withCreationDict(KrollProxy proxy, Object[] args) {
		if (args != null && args.length > 0 && args[0] instanceof Map) {
			proxy.handleCreationDict(new KrollDict((Map<?, ?>) args[0]));
		}
		return proxy;
	}
}
