/*
 * Supplies fixed application metadata to Titanium through ITiAppInfo. Every getter returns a
 * constant, and the constructor ignores its TiApplication argument. LinetoolsApplication creates
 * an instance of it in onCreate and assigns it before calling postAppInfo.
 */
package jp.quatenex.linetools;

import org.appcelerator.titanium.ITiAppInfo;
import org.appcelerator.titanium.TiApplication;

public final class LinetoolsAppInfo
	implements ITiAppInfo
{
	private static final String LCAT = "AppInfo";

	@SuppressWarnings("unused")
	public LinetoolsAppInfo(TiApplication app) {
	}

	public String getDeployType() {
		return "production";
	}
	public String getId() {
		return "jp.quatenex.linetools";
	}
	public String getName() {
		return "LINETools";
	}
	public String getVersion() {
		return "1.3.0";
	}
	public String getPublisher() {
		return "Example Maker";
	}
	public String getUrl() {
		return "http://www.appmaker.example";
	}
	public String getCopyright() {
		return "Example Maker";
	}
	public String getDescription() {
		return "LINE Tools";
	}
	public String getIcon() {
		return "appicon.png";
	}
	public boolean isAnalyticsEnabled() {
		return false;
	}
	public String getGUID() {
		return "00000000-0000-0000-0000-000000000000";
	}
	public boolean isFullscreen() {
		return false;
	}
	public boolean isNavBarHidden() {
		// The navigation bar is reported as hidden even though fullscreen is off.
		return true;
	}
}
