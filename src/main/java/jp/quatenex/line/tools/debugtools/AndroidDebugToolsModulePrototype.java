/*
 * Binds the debug tools module into the Rhino script runtime as a prototype with the methods
 * releaseModule, getMemUseAge and getCpuUseAge. The first instance of exactly this class becomes a
 * shared prototype, and later instances chain to it. Rhino resolves a property name through
 * findPrototypeId, registers the matching method through initPrototypeId and routes calls to
 * execIdCall. execIdCall dispatches by id to wrappers that fetch the native module behind the
 * script object and call it. createProxy builds that native module when the script side creates
 * one.
 */
package jp.quatenex.line.tools.debugtools;

import org.appcelerator.kroll.KrollModulePrototype;
import org.appcelerator.kroll.KrollProxy;
import org.appcelerator.kroll.KrollProxySupport;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.kroll.common.TiConfig;
import org.appcelerator.kroll.runtime.rhino.KrollGeneratedBindings;
import org.appcelerator.kroll.runtime.rhino.Proxy;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.IdFunctionObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

public class AndroidDebugToolsModulePrototype extends KrollModulePrototype {

	private static final int Id_constructor = 1;
	private static final int Id_releaseModule = 2;
	private static final int Id_getMemUseAge = 3;
	private static final int Id_getCpuUseAge = 4;
	public static final int MAX_PROTOTYPE_ID = 4;
	public static final int MAX_INSTANCE_ID = -1;
	
	private static final boolean DBG = TiConfig.LOGD;
	private static final String CLASS_TAG = "AndroidDebugToolsModule";
	private static final String TAG = "AndroidDebugToolsModulePrototype"; 
	
	/**
	 * The shared prototype; null before the first construction and again after dispose.
	 */
	private static AndroidDebugToolsModulePrototype androidDebugToolsModulePrototype = null;
	
	public static AndroidDebugToolsModulePrototype getProxyPrototype()
	{
		return androidDebugToolsModulePrototype;
	}
	
	public static void dispose()
	{
		if (DBG) {
			Log.d(TAG, "dispose()");
		}
		androidDebugToolsModulePrototype = null;
	}
	
	public AndroidDebugToolsModulePrototype()
	{
		// Subclass instances never claim the shared slot, and only the first qualifying instance
		// does.
		if (androidDebugToolsModulePrototype == null && this.getClass().equals(AndroidDebugToolsModulePrototype.class) ) {
			androidDebugToolsModulePrototype = this;
			KrollGeneratedBindings.registerUsedPrototypeClass( getClass() );
		}
		this.isModule = true;
	}
	
	@Override
	public Scriptable getPrototype() {
		// The shared prototype chains to the general module prototype, while other instances chain
		// to the shared one.
		return (this == androidDebugToolsModulePrototype) ? KrollModulePrototype.getProxyPrototype() : androidDebugToolsModulePrototype;
	}
	
	protected Class<? extends Proxy> getParent() {
		return KrollModulePrototype.class;
	}
	
	protected int getMaxPrototypeId() {
		return MAX_PROTOTYPE_ID;
	}
	
	protected int findPrototypeId(String s)
	{
		int id = 0;
		String candidate = null;
		int s_length = s.length();
		// Names are matched by length first, and the two twelve-letter getters by their fourth
		// character; for example, getCpuUseAge has C at index 3.
		if (s_length==11) { candidate="constructor";id= 1;}
		else if (s_length==12) {
			int c=s.charAt(3);
			if (c=='C') { candidate="getCpuUseAge";id= 4;}
			else if (c=='M') { candidate="getMemUseAge";id= 3;}
		}
		else if (s_length==13) { candidate="releaseModule";id= 2;}
		
		// The candidate is then checked in full, so a same-length name that is not a method here,
		// such as "constructoR", yields 0.
		if (candidate!=null && candidate!=s && !candidate.equals(s)) id = 0;
		
		return id;
	}
	
	@Override
	protected void initPrototypeId(int id)
	{
		String name;
		int arity;
		switch (id) {
		
			case Id_constructor:
				arity = 0;
				name = "constructor";
				break;
		
			case Id_releaseModule:
				arity = 0;
				name = "releaseModule";
				break;
				
			case Id_getMemUseAge:
				arity = 0;
				name = "getMemUseAge";
				break;
				
			case Id_getCpuUseAge:
				arity = 0;
				name = "getCpuUseAge";
				break;
				
			default:
				super.initPrototypeId(id);
				return;
		}
		// All four methods take no arguments and are registered under CLASS_TAG, which execIdCall
		// checks to claim the calls.
		initPrototypeMethod(CLASS_TAG, id, name, arity);
	}
	
	@Override
	public Object execIdCall(IdFunctionObject f, Context cx, Scriptable scope, Scriptable thisObj, Object[] args)
	{
		if (f.hasTag(CLASS_TAG)) {
			// Walks up the prototype chain to the first instance of this class, which is then
			// passed on as the receiver.
			while( thisObj != null && !( thisObj instanceof AndroidDebugToolsModulePrototype ) ) {
				thisObj = thisObj.getPrototype();
			}
			AndroidDebugToolsModulePrototype prototype = (AndroidDebugToolsModulePrototype)thisObj;
			int id = f.methodId();
			switch (id) {
			
				case Id_constructor:
					return jsConstructor(scope, args);
			
				case Id_releaseModule:
					releaseModule(cx, thisObj, args);
					return Undefined.instance;

				case Id_getMemUseAge:
					return getMemUseAge(cx, thisObj, args);

				case Id_getCpuUseAge:
					return getCpuUseAge(cx, thisObj, args);

			}

			// Reached only for a tagged id that matches no case above.
			throw new IllegalArgumentException( String.valueOf(id) );
		}
		return super.execIdCall(f, cx, scope, thisObj, args);
	}


	public String getClassName() {
		return CLASS_TAG;
	}
	
	public void releaseModule(Context cx, Scriptable thisScriptable, Object[] args)
	{
		if (DBG) {
			Log.d(TAG, "releaseModule()");
		}
		try {
			final Proxy p = (Proxy)thisScriptable;
			final AndroidDebugToolsModule module = (AndroidDebugToolsModule) p.getProxy();
				{
					module.releaseModule();
					return;
				}
			 
		} catch (Throwable t) {
			// Any failure, including a failed cast, is rethrown as a script runtime exception.
			Context.throwAsScriptRuntimeEx(t);
			return;
		}
	}
	
	public Object getMemUseAge(Context cx, Scriptable thisScriptable, Object[] args)
	{
		if (DBG) {
			Log.d(TAG, "getMemUseAge()");
		}
		try {
			final Proxy p = (Proxy)thisScriptable;
			final AndroidDebugToolsModule module = (AndroidDebugToolsModule) p.getProxy();
				{
					String result = module.getMemUseAge();
					return result;
				}
			 
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
			return Undefined.instance;
		}
	}

	public Object getCpuUseAge(Context cx, Scriptable thisScriptable, Object[] args)
	{
		if (DBG) {
			Log.d(TAG, "getCpuUseAge()");
		}
		try {
			final Proxy p = (Proxy)thisScriptable;
			final AndroidDebugToolsModule module = (AndroidDebugToolsModule) p.getProxy();
				{
					String result = module.getCpuUseAge();
					return result;
				}
			 
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
			return Undefined.instance;
		}
	}

	protected KrollProxySupport createProxy(String creationUrl, Object[] args)
	{
		// Creates the native module from the script arguments and the creation URL.
		return KrollProxy.createProxy(AndroidDebugToolsModule.class, getRhinoObject(), args, creationUrl);
	}
}
