/*
 * The Titanium module that TimerProxy is creatable in. Its own members only log, and its example
 * method and property return fixed text, while TimerProxy, TimerReceiver and AlertActivity do the
 * timer work.
 */
package jp.quatenex.line.tools.timeralarm;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.annotations.Kroll;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.kroll.common.TiConfig;
import org.appcelerator.titanium.TiApplication;

@Kroll.module
public class AndroidTimerModuleModule extends KrollModule
{

	// Standard Debugging variables
	private static final String LCAT = "AndroidTimerModuleModule";
	private static final boolean DBG = TiConfig.LOGD;

	public AndroidTimerModuleModule()
	{
		super();
	}

	@Kroll.onAppCreate
	public static void onAppCreate(TiApplication app)
	{
		// At app creation this only logs.
		Log.d(LCAT, "inside onAppCreate");
		// put module init code that needs to run when the application is created
	}

	// Methods
	@Kroll.method
	public String example()
	{
		Log.d(LCAT, "example called");
		return "hello world";
	}

	// Properties
	@Kroll.getProperty
	public String getExampleProp()
	{
		Log.d(LCAT, "get example property");
		return "hello world";
	}
	/**
	 * The setter only logs; the getter keeps returning "hello world".
	 */
	@Kroll.setProperty
	public void setExampleProp(String value) {
		Log.d(LCAT, "set example property: " + value);
	}
}
