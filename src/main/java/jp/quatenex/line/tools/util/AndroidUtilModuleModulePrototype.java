/*
 * Rhino binding that exposes AndroidUtilModuleModule to JavaScript. The first instance of exactly
 * this class becomes the shared prototype, held in a static field until dispose() clears it. Rhino
 * turns a property name into a numeric id through findPrototypeId or findInstanceIdInfo.
 * initPrototypeId registers each function with its arity, and execIdCall routes every tagged call
 * by id. The called wrapper converts its arguments with TypeConverter, invokes the Java module,
 * and rethrows any failure as a script error. The UtilModule property lazily loads and caches the
 * binding for UtilModuleProxy.
 */
package jp.quatenex.line.tools.util;

import org.appcelerator.kroll.KrollModulePrototype;
import org.appcelerator.kroll.KrollProxy;
import org.appcelerator.kroll.KrollProxySupport;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.kroll.common.TiConfig;
import org.appcelerator.kroll.runtime.rhino.KrollBindings;
import org.appcelerator.kroll.runtime.rhino.KrollGeneratedBindings;
import org.appcelerator.kroll.runtime.rhino.Proxy;
import org.appcelerator.kroll.runtime.rhino.ProxyFactory;
import org.appcelerator.kroll.runtime.rhino.RhinoRuntime;
import org.appcelerator.kroll.runtime.rhino.TypeConverter;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.IdFunctionObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

public class AndroidUtilModuleModulePrototype extends
		org.appcelerator.kroll.KrollModulePrototype {
	private static final String TAG = "AndroidUtilModuleModulePrototype";
	private static final boolean DBG = TiConfig.LOGD;
	/**
	 * Shared prototype: set by the first qualifying constructor call, returned by
	 * getProxyPrototype, cleared by dispose.
	 */
	private static AndroidUtilModuleModulePrototype androidUtilModuleModulePrototype;
	private static final String CLASS_TAG = "AndroidUtilModuleModule";

	public AndroidUtilModuleModulePrototype() {
		// Only the first instance whose runtime class is exactly this one, not a subclass, is
		// stored and registered; later instances just join the prototype chain.
		if (androidUtilModuleModulePrototype == null
				&& this.getClass().equals(
						AndroidUtilModuleModulePrototype.class)) {
			androidUtilModuleModulePrototype = this;
			KrollGeneratedBindings.registerUsedPrototypeClass(getClass());
		}

		isModule = true;
	}

	public static AndroidUtilModuleModulePrototype getProxyPrototype() {
		return androidUtilModuleModulePrototype;
	}

	/**
	 * After this, getProxyPrototype returns null and the next instance of this class becomes the
	 * shared prototype again.
	 */
	public static void dispose() {
		if (DBG) {
			Log.d(TAG, "dispose()");
		}
		androidUtilModuleModulePrototype = null;
	}

	@Override
	public Scriptable getPrototype() {
		// The shared prototype chains to the KrollModule prototype, while any other instance
		// chains to the shared one, giving instance → module prototype → KrollModule prototype.
		return (this == androidUtilModuleModulePrototype) ? KrollModulePrototype
				.getProxyPrototype() : androidUtilModuleModulePrototype;
	}

	@Override
	protected Class<? extends Proxy> getParent() {
		return KrollModulePrototype.class;
	}

	@Override
	protected KrollProxySupport createProxy(String creationUrl, Object[] args) {
		// Creates the Java AndroidUtilModuleModule that backs this Rhino object.
		return KrollProxy.createProxy(AndroidUtilModuleModule.class,
				getRhinoObject(), args, creationUrl);
	}

	public Object getDeviceName(Context cx, Scriptable thisObj, Object[] args) {
		if (DBG) {
			Log.d(TAG, "getDeviceName()");
		}

		Object result;
		try {
			// If thisObj is not a Proxy wrapping AndroidUtilModuleModule, the cast fails inside
			// the try and reaches script code as a runtime error.
			AndroidUtilModuleModule proxy = (AndroidUtilModuleModule) ((Proxy) thisObj)
					.getProxy();
			String javaResult = proxy.getDeviceName();
			result = javaResult;
		} catch (Throwable t) {
			// Rhino's throwAsScriptRuntimeEx always throws, so the Undefined assignment only
			// satisfies definite assignment.
			cx.throwAsScriptRuntimeEx(t);
			result = Undefined.instance;
		}
		return result;
	}

	public Object isAppInstall(Context cx, Scriptable thisObj, Object[] args) {
		if (DBG) {
			Log.d(TAG, "isAppInstall()");
		}

		Object result;
		try {
			AndroidUtilModuleModule proxy = (AndroidUtilModuleModule) ((Proxy) thisObj)
					.getProxy();
			// Fewer than one argument is rejected; extra arguments are ignored.
			if (args.length < 1) {
				throw new IllegalArgumentException(
						"isAppInstall: Invalid number of arguments. Expected 1 but got "
								+ args.length);
			}

			String arg0 = TypeConverter.jsObjectToJavaString(args[0], thisObj);
			boolean javaResult = proxy.isAppInstall(arg0);
			result = javaResult;
		} catch (Throwable t) {
			cx.throwAsScriptRuntimeEx(t);
			result = Undefined.instance;
		}
		return result;
	}

	public void makeShortCut(Context cx, Scriptable thisObj, Object[] args) {
		if (DBG) {
			Log.d(TAG, "makeShortCut()");
		}

		try {
			AndroidUtilModuleModule proxy = (AndroidUtilModuleModule) ((Proxy) thisObj)
					.getProxy();
			// Arguments are read in the order scheme, title, imagePath; any beyond the third are
			// ignored.
			if (args.length < 3) {
				throw new IllegalArgumentException(
						"makeShortCut: Invalid number of arguments. Expected 3 but got "
								+ args.length);
			}

			String arg0 = TypeConverter.jsObjectToJavaString(args[0], thisObj);
			String arg1 = TypeConverter.jsObjectToJavaString(args[1], thisObj);
			String arg2 = TypeConverter.jsObjectToJavaString(args[2], thisObj);
			proxy.makeShortCut(arg0, arg1, arg2);
		} catch (Throwable t) {
			cx.throwAsScriptRuntimeEx(t);
		}
	}

	/**
	 * Prototype ids run 1 to 5, and MAX_PROTOTYPE_ID must equal the highest one, so a new method
	 * needs a new id and a larger maximum.
	 */
	public static final int MAX_PROTOTYPE_ID = 5;
	private static final int ISTART = 0;
	private static final int Id_constructor = 1;
	private static final int Id_getDeviceName = 2;
	private static final int Id_isAppInstall = 3;
	private static final int Id_makeShortCut = 4;
	private static final int Id_createUtilModule = 5;

	@Override
	protected int getMaxPrototypeId() {
		return MAX_PROTOTYPE_ID;
	}

	@Override
	protected int findPrototypeId(String name) {
		int id = 0;
		String s = null;
		// Narrows by length, then by first character for the two 12-letter names, and only then
		// compares in full. "isAppInstall" gives 3, "isAppInstalx" is rejected by the compare, and
		// "makeShortCuts" (13 letters) is checked against getDeviceName and gets 0.
		switch (name.length()) {
		case 11:
			s = "constructor";
			id = Id_constructor;
			break;
		case 12: {
			int c = name.charAt(0);
			if (c == 'i') {
				s = "isAppInstall";
				id = Id_isAppInstall;
			} else if (c == 'm') {
				s = "makeShortCut";
				id = Id_makeShortCut;
			}
		}
			break;
		case 13:
			s = "getDeviceName";
			id = Id_getDeviceName;
			break;
		case 16:
			s = "createUtilModule";
			id = Id_createUtilModule;
			break;
		}
		// The reference test skips equals when Rhino passes the same interned string.
		if (s != null && s != name && !s.equals(name)) {
			id = 0;
		}
		return id;
	}

	@Override
	protected void initPrototypeId(int id) {
		String name;
		int arity;
		switch (id) {
		case Id_constructor:
			arity = 0;
			name = "constructor";
			break;
		case Id_getDeviceName:
			arity = 0;
			name = "getDeviceName";
			break;
		case Id_isAppInstall:
			arity = 1;
			name = "isAppInstall";
			break;
		case Id_makeShortCut:
			arity = 3;
			name = "makeShortCut";
			break;
		case Id_createUtilModule:
			arity = 1;
			name = "createUtilModule";
			break;
		default:
			super.initPrototypeId(id);
			return;
		}
		// Tagging with CLASS_TAG is what lets execIdCall tell these functions apart from inherited
		// ones; arity becomes the function's length.
		initPrototypeMethod(CLASS_TAG, id, name, arity);
	}

	@Override
	public Object execIdCall(IdFunctionObject f, Context cx, Scriptable scope,
			Scriptable thisObj, Object[] args) {
		Object result;
		// Functions tagged by the superclass are handled there.
		if (!f.hasTag(CLASS_TAG)) {
			result = super.execIdCall(f, cx, scope, thisObj, args);
		} else {
			// Walks up the prototype chain to the module object so methods work on objects
			// inheriting from it; if none is found, thisObj becomes null and the wrapper's cast
			// fails inside its try.
			while (thisObj != null
					&& !(thisObj instanceof AndroidUtilModuleModulePrototype)) {
				thisObj = thisObj.getPrototype();
			}
			AndroidUtilModuleModulePrototype prototype = (AndroidUtilModuleModulePrototype) thisObj;
			int id = f.methodId();
			switch (id) {
			case Id_constructor:
				result = jsConstructor(scope, args);
				break;
			case Id_getDeviceName:
				result = getDeviceName(cx, thisObj, args);
				break;
			case Id_isAppInstall:
				result = isAppInstall(cx, thisObj, args);
				break;
			case Id_makeShortCut:
				// makeShortCut returns nothing, so script code receives undefined.
				makeShortCut(cx, thisObj, args);
				result = Undefined.instance;
				break;
			case Id_createUtilModule:
				// Builds a UtilModuleProxy by class name, passing the script arguments through.
				result = ProxyFactory.createRhinoProxy(cx, scope,
						"jp.quatenex.line.tools.util.UtilModuleProxy", args);
				break;
			default:
				throw new IllegalArgumentException(String.valueOf(id));
			}
		}
		return result;
	}

	/**
	 * A single instance property, UtilModule, with id 1.
	 */
	public static final int MAX_INSTANCE_ID = 1;
	private static final int Id_UtilModule = 1;
	/**
	 * Cached UtilModule binding, kept separately on each module object.
	 */
	private Object API_UtilModule = null;

	@Override
	protected int getMaxInstanceId() {
		return MAX_INSTANCE_ID;
	}

	@Override
	protected int findInstanceIdInfo(String s) {
		int id = 0;
		String x = null;
		// Only a 10-character name can match, and it must then equal "UtilModule" exactly.
		if (s.length() == 10) {
			x = "UtilModule";
			id = Id_UtilModule;
		}
		if (x != null && x != s && !x.equals(s)) {
			id = 0;
		}
		if (id != 0) {
			// Attribute 4 is Rhino's ScriptableObject.PERMANENT, so the property cannot be
			// deleted.
			id = instanceIdInfo(4, id);
		}
		return id;
	}

	protected String getInstanceIdName(int id) {
		switch (id) {
		case Id_UtilModule:
			return "UtilModule";
		}
		throw new IllegalArgumentException(String.valueOf(id));
	}

	protected Object getInstanceIdValue(int id, Scriptable start) {
		AndroidUtilModuleModulePrototype proxy = this;
		// Reads from the nearest module object up the chain, falling back to this one.
		while (start != null
				&& !(start instanceof AndroidUtilModuleModulePrototype)) {
			start = start.getPrototype();
		}

		if (start instanceof AndroidUtilModuleModulePrototype) {
			proxy = (AndroidUtilModuleModulePrototype) start;
		}

		switch (id) {
		case Id_UtilModule: {
			// The binding is loaded on first read and reused on every later read.
			if (proxy.API_UtilModule == null) {
				Context cx = Context.getCurrentContext();
				Scriptable scope = RhinoRuntime.getGlobalScope();
				proxy.API_UtilModule = KrollBindings.getProxyBinding(
						cx,
						scope,
						"jp.quatenex.line.tools.util.UtilModuleProxy",
						UtilModuleProxyPrototype.class);
			}
			return proxy.API_UtilModule;
		}
		}
		throw new IllegalArgumentException(String.valueOf(id));
	}

	protected void setInstanceIdValue(int id, Scriptable start, Object value) {
		Scriptable original = start;
		AndroidUtilModuleModulePrototype proxy = this;
		while (start != null
				&& !(start instanceof AndroidUtilModuleModulePrototype)) {
			start = start.getPrototype();
		}

		if (start instanceof AndroidUtilModuleModulePrototype) {
			proxy = (AndroidUtilModuleModulePrototype) start;
		}
		switch (id) {
		case Id_UtilModule: {
			// A Proxy value replaces the cached binding; any other value is defined as a plain
			// property on the original object and leaves the cache untouched.
			if (value instanceof Proxy) {
				proxy.API_UtilModule = value;
				return;
			}
			defineProperty(original, "UtilModule", value,
					ScriptableObject.EMPTY);
			return;
		}
		}
		throw new IllegalArgumentException(String.valueOf(id));
	}

	/**
	 * Script-visible class name, matching CLASS_TAG.
	 */
	public String getClassName() {
		return "AndroidUtilModuleModule";
	}
}
