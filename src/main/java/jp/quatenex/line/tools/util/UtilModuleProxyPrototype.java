/*
 * Exposes a Java UtilModuleProxy to Rhino JavaScript as a prototype object with three callable
 * methods and a constructor. findPrototypeId maps a method name to a numeric id, and
 * initPrototypeId registers that id under CLASS_TAG with its arity. execIdCall then routes each
 * tagged call to a wrapper method, which unwraps the Java proxy from the script object, converts
 * the arguments and calls it. The first instance of exactly this class becomes the shared static
 * prototype until dispose clears it. Any Throwable in a wrapper is rethrown to scripts as a script
 * runtime exception.
 */
package jp.quatenex.line.tools.util;

import org.appcelerator.kroll.KrollProxy;
import org.appcelerator.kroll.KrollProxySupport;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.kroll.common.TiConfig;
import org.appcelerator.kroll.runtime.rhino.KrollGeneratedBindings;
import org.appcelerator.kroll.runtime.rhino.Proxy;
import org.appcelerator.kroll.runtime.rhino.TypeConverter;
import org.appcelerator.titanium.proxy.TiViewProxyPrototype;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.IdFunctionObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

public class UtilModuleProxyPrototype extends TiViewProxyPrototype {

	private static final String TAG = "UtilModuleProxyPrototype";
	/**
	 * Also the tag put on every method registered in initPrototypeId; execIdCall uses it to tell
	 * its own functions from inherited ones, and getClassName returns it.
	 */
	private static final String CLASS_TAG = "UtilModuleProxy";

	/**
	 * Read once when the class loads; it gates every debug log call in this class.
	 */
	private static final boolean DBG = TiConfig.LOGD;

	/**
	 * Null until the first exact-class instance is built, and null again after dispose.
	 */
	private static UtilModuleProxyPrototype utilModuleProxyPrototype; 

	public static UtilModuleProxyPrototype getProxyPrototype()
	{
		return utilModuleProxyPrototype;
	}

	public static void dispose()
	{
		if (DBG) {
			Log.d(TAG, "dispose()");
		}
		// After this, the next construction of exactly this class registers itself again as the
		// shared prototype.
		utilModuleProxyPrototype = null;
	}

	public UtilModuleProxyPrototype()
	{
		// The class check excludes subclasses, and the null check keeps the first instance, so
		// later instances leave the shared prototype and the registration unchanged.
		if (utilModuleProxyPrototype == null && this.getClass().equals(UtilModuleProxyPrototype.class)) {
			utilModuleProxyPrototype = this;		
			KrollGeneratedBindings.registerUsedPrototypeClass(this.getClass());
		}
	}

	/**
	 * This method returns our static prototype. 
	 * For the static prototype itself this returns the prototype of the parent,
	 * TiViewProxyPrototype.getProxyPrototype()
	 */
	@Override
	public Scriptable getPrototype()
	{ 
		return this == utilModuleProxyPrototype ? TiViewProxyPrototype.getProxyPrototype() : utilModuleProxyPrototype;
	}

	/**
	 * This method returns the parent prototype class. 
	 * UtilModuleProxy derives from TiViewProxyPrototype
	 */
	@Override
	protected Class<? extends Proxy> getParent()
	{
		return TiViewProxyPrototype.class;
	}

	@Override
	protected KrollProxySupport createProxy(final String creationUrl, final Object[] args)
	{
		// Builds a UtilModuleProxy, passing this prototype's Rhino object, the constructor
		// arguments and the creation URL.
		return KrollProxy.createDeprecatedProxy(UtilModuleProxy.class, getRhinoObject(), args, creationUrl);
	}

	public Object getDeviceName(final Context cx, final Scriptable thisObj, final Object args[])
	{
		if (DBG) {
			Log.d(TAG, "getDeviceName()");
		}

		Object rval = Undefined.instance;
		try {
			// thisObj must be a Proxy whose Java side is a UtilModuleProxy; otherwise the cast
			// fails and the catch below rethrows the error to the script.
			UtilModuleProxy jproxy = (UtilModuleProxy) ((Proxy)thisObj).getProxy();

			String result = jproxy.getDeviceName();
			rval = (result);
		} catch (Throwable t) {
			// throwAsScriptRuntimeEx throws, so the return below runs only after a successful
			// call.
			Context.throwAsScriptRuntimeEx(t);
		}
		return rval;
	}
	public Object isAppInstall(final Context cx, final Scriptable thisObj, final Object args[])
	{
		if (DBG) {
			Log.d(TAG, "isAppInstall()");
		}

		Object rval = Undefined.instance;
		try {
			UtilModuleProxy jproxy = (UtilModuleProxy) ((Proxy)thisObj).getProxy();
			// The count is checked before args[0] is read; calling with no arguments throws
			// "Expected 1 but got 0", and extra arguments are ignored.
			if (args.length<1) {
				throw new IllegalArgumentException("isAppInstall: Invalid number of arguments. Expected 1 but got " + args.length );    	
			}

			// thisObj is passed as the scope for the JavaScript-to-String conversion.
			String arg_java0 = TypeConverter.jsObjectToJavaString(args[0],thisObj);

			boolean result = jproxy.isAppInstall(arg_java0);
			// The boolean is autoboxed, so scripts receive a Boolean.
			rval = (result);
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
		}
		return rval;
	}
	public void makeShortCut(final Context cx, final Scriptable thisObj, final Object args[])
	{
		if (DBG) {
			Log.d(TAG, "makeShortCut()");
		}

		try {
			UtilModuleProxy jproxy = (UtilModuleProxy) ((Proxy)thisObj).getProxy();
			// For example, two arguments throw "Expected 3 but got 2"; a fourth or later argument
			// is ignored.
			if (args.length<3) {
				throw new IllegalArgumentException("makeShortCut: Invalid number of arguments. Expected 3 but got " + args.length );    	
			}

			String arg_java0 = TypeConverter.jsObjectToJavaString(args[0],thisObj);
			String arg_java1 = TypeConverter.jsObjectToJavaString(args[1],thisObj);
			String arg_java2 = TypeConverter.jsObjectToJavaString(args[2],thisObj);

			// Nothing is returned here; execIdCall supplies Undefined to the script.
			jproxy.makeShortCut(arg_java0,arg_java1,arg_java2);
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
		}
	}

	/**
	 * Ids run consecutively from 1 (constructor 1, getDeviceName 2, isAppInstall 3, makeShortCut
	 * 4), so 0 can mean "not found" in findPrototypeId.
	 */
	private static final int Id_constructor = 1,
			Id_getDeviceName =  Id_constructor + 1,
			Id_isAppInstall =  Id_getDeviceName + 1,
			Id_makeShortCut =  Id_isAppInstall + 1;

	/**
	 * Equals 4, the highest id this class handles in initPrototypeId.
	 */
	public static final int MAX_PROTOTYPE_ID = Id_makeShortCut;

	public static final int MAX_INSTANCE_ID = -1;

	@Override protected int getMaxPrototypeId(){
		return MAX_PROTOTYPE_ID;
	}

	/**
	 * Maps a method name to its prototype id, dispatching on the name's
	 * length and first character before comparing the full string.
	 */
	@Override
	protected int findPrototypeId(final String s)
	{
		int id = 0;
		String  X = null;
		int c;
		int s_length = s.length();
		// Example: "isAppInstall" has length 12 and starts with 'i', so it picks id 3; any
		// 13-character name is tested only against "getDeviceName".
		if (s_length==11) { X="constructor";id=Id_constructor; }
		else if (s_length==12) {
			c=s.charAt(0);
			if (c=='i') { X="isAppInstall";id=Id_isAppInstall; }
			else if (c=='m') { X="makeShortCut";id=Id_makeShortCut; }
		}
		else if (s_length==13) { X="getDeviceName";id=Id_getDeviceName; }

		// The candidate must match s exactly; "isAppInstalX" passes the length and first-character
		// tests but fails equals, so it yields 0.
		if (X!=null && X!=s && !X.equals(s)) id = 0;
		return id;
	}


	/**
	 * Registers each prototype method with its arity, tagged with the
	 * class name so that execIdCall can recognise it.
	 */
	@Override
	protected void initPrototypeId(final int id)
	{
		String s;
		int arity;
		switch (id) {

		case(Id_constructor):
		{ arity=0; s="constructor"; break; }
		case(Id_getDeviceName):
		{ arity=0; s="getDeviceName"; break; }
		case(Id_isAppInstall):
		{ arity=1; s="isAppInstall"; break; }
		case(Id_makeShortCut):
		{ arity=3; s="makeShortCut"; break; }
		default:
			// Ids outside this class's range are registered by the parent prototype.
			super.initPrototypeId(id);
			return;
		}
		initPrototypeMethod(CLASS_TAG, id, s, arity);
	}

	/**
	 * Dispatches calls to the methods tagged with this class's name;
	 * other calls go to the parent prototype.
	 */
	@Override
	public Object execIdCall(final IdFunctionObject f, final Context cx,
			final Scriptable scope, Scriptable thisObj, final Object[] args)
	{
		// Functions registered by parent prototypes lack this tag and are executed by the parent.
		if (!f.hasTag(CLASS_TAG)) {
			return super.execIdCall(f, cx, scope, thisObj, args);
		}
		// Walks up the prototype chain to the nearest UtilModuleProxyPrototype; if none is found,
		// thisObj becomes null and the wrappers' cast fails.
		while (thisObj != null && !(thisObj instanceof UtilModuleProxyPrototype)) {
			thisObj = thisObj.getPrototype();
		}
		UtilModuleProxyPrototype proto = (UtilModuleProxyPrototype)thisObj;

		int id = f.methodId();
		switch (id) {
		case(Id_constructor):
			return jsConstructor(scope, args);

		case(Id_getDeviceName):
		{
			return getDeviceName( cx, thisObj, args );
		}
		case(Id_isAppInstall):
		{
			return isAppInstall( cx, thisObj, args );
		}
		case(Id_makeShortCut):
		{
			makeShortCut( cx, thisObj, args );
			return Undefined.instance;
		}
		default:
			// Only reached for a tagged id that has no case above.
			throw new IllegalArgumentException(String.valueOf(id));
		}
	}

	@Override
	public String getClassName()
	{
		return CLASS_TAG;
	}
}
