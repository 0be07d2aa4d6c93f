/*
 * Reports fixed application metadata to the Titanium runtime through ITiAppInfo. Every getter
 * returns a constant, so changing a value means editing its literal here.
 */
package jp.quatenex.inhouse.linetools;

import org.appcelerator.titanium.ITiAppInfo;
import org.appcelerator.titanium.TiApplication;

public final class LinetoolsAppInfo implements ITiAppInfo
{
	private static final String LCAT = "AppInfo";

	/**
	 * The app argument is ignored and no state is kept, so any two instances report the same
	 * values.
	 */
	public LinetoolsAppInfo(TiApplication app)
	{

	}

	@Override
	public String getDeployType()
	{
		// The deploy type is a constant, so every build reports production.
		return "production";
	}

	@Override
	public String getId()
	{
		return "jp.quatenex.inhouse.linetools";
	}

	@Override
	public String getName()
	{
		return "LINETools";
	}

	@Override
	public String getVersion()
	{
		return "1.3.0";
	}

	@Override
	public String getPublisher()
	{
		return "examplecorp";
	}

	@Override
	public String getUrl()
	{
		return "http://www.examplecorp.example";
	}

	@Override
	public String getCopyright()
	{
		return "examplecorp";
	}

	@Override
	public String getDescription()
	{
		return "LINE Tools";
	}

	@Override
	public String getIcon()
	{
		return "appicon.png";
	}

	@Override
	public boolean isAnalyticsEnabled()
	{
		return false;
	}

	@Override
	public String getGUID()
	{
		return "00000000-0000-0000-0000-000000000000";
	}

	@Override
	public boolean isFullscreen()
	{
		return false;
	}

	@Override
	public boolean isNavBarHidden()
	{
		// Returns true while isFullscreen returns false, so the navigation bar is reported hidden
		// without full-screen mode.
		return true;
	}
}
