/*
 * Stand-in for Titanium's engine (not served here): a script object of the Rhino runtime, tied to
 * the KrollProxy that its generated prototype creates. The first instance of a prototype class is
 * the shared prototype (see KrollBindings); every other instance is an object that scripts use.
 */
package org.appcelerator.kroll.runtime.rhino;

import org.appcelerator.kroll.KrollProxySupport;
import org.mozilla.javascript.IdScriptableObject;
import org.mozilla.javascript.Scriptable;

public abstract class Proxy extends IdScriptableObject {
	protected boolean isModule;
	private KrollProxySupport proxy;

	protected abstract KrollProxySupport createProxy(String creationUrl, Object[] args);

	protected abstract Class<? extends Proxy> getParent();

	protected abstract int getMaxPrototypeId();

	/** The KrollProxy behind this object, made on first use when no constructor made one. */
	public KrollProxySupport getProxy() {
		if (proxy == null) {
			proxy = createProxy(null, new Object[0]);
		}
		return proxy;
	}

	public Scriptable getRhinoObject() {
		return this;
	}

	/** A new script object of this prototype's class, with its own KrollProxy. */
	protected Scriptable jsConstructor(Scriptable scope, Object[] args) {
		Proxy object;
		try {
			object = getClass().getConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		object.setParentScope(scope);
		object.proxy = object.createProxy(null, args);
		return object;
	}

	// The generated prototypes read and write their instance ids with the object the lookup
	// started from.
	@Override
	protected Object getInstanceIdValue(int id) {
		return getInstanceIdValue(id, this);
	}

	protected Object getInstanceIdValue(int id, Scriptable start) {
		return super.getInstanceIdValue(id);
	}

	@Override
	protected void setInstanceIdValue(int id, Object value) {
		setInstanceIdValue(id, this, value);
	}

	protected void setInstanceIdValue(int id, Scriptable start, Object value) {
		super.setInstanceIdValue(id, value);
	}
}
