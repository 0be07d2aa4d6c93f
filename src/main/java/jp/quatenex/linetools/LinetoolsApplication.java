/*
 * Starts the Titanium application on Android. onCreate first runs the base setup, installs the app
 * info and an asset-crypt helper, then builds a V8Runtime and adds nine external modules, each
 * mapped from a module id to its bootstrap class. Every module is added before the runtime is
 * passed to KrollRuntime.init. After the stylesheet is set and postOnCreate runs, each of the
 * eight local modules gets its onAppCreate hook followed by a KrollModuleInfo record; the facebook
 * module gets only the record. verifyCustomModules is overridden with an empty body.
 */
package jp.quatenex.linetools;

import facebook.FacebookBootstrap;

import jp.quatenex.line.tools.camera.LinetoolscameraAndroidBootstrap;
import jp.quatenex.line.tools.camera.LinetoolscameraAndroidModule;
import jp.quatenex.line.tools.cpsensor.CpsensorBootstrap;
import jp.quatenex.line.tools.cpsensor.CpsensorModule;
import jp.quatenex.line.tools.debugtools.AndroidDebugToolsBootstrap;
import jp.quatenex.line.tools.debugtools.AndroidDebugToolsModule;
import jp.quatenex.line.tools.led.LinetoolsledBootstrap;
import jp.quatenex.line.tools.led.LinetoolsledModule;
import jp.quatenex.line.tools.qrcode.LinetoolsqrcodeAndroidBootstrap;
import jp.quatenex.line.tools.qrcode.LinetoolsqrcodeAndroidModule;
import jp.quatenex.line.tools.soundmeterandroid.SoundmeterandroidBootstrap;
import jp.quatenex.line.tools.soundmeterandroid.SoundmeterandroidModule;
import jp.quatenex.line.tools.timeralarm.AndroidTimerModuleBootstrap;
import jp.quatenex.line.tools.timeralarm.AndroidTimerModuleModule;
import jp.quatenex.line.tools.util.AndroidUtilModuleBootstrap;
import jp.quatenex.line.tools.util.AndroidUtilModuleModule;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.KrollModuleInfo;
import org.appcelerator.kroll.KrollRuntime;
import org.appcelerator.kroll.runtime.v8.V8Runtime;
import org.appcelerator.kroll.util.KrollAssetHelper;
import org.appcelerator.titanium.TiApplication;
import org.appcelerator.titanium.TiRootActivity;

public final class LinetoolsApplication
	extends TiApplication
{
	private static final String TAG = "LinetoolsApplication";

	@Override
	public void onCreate() {
		// Runs first, so the base TiApplication setup completes before any of the fields below are
		// assigned.
		super.onCreate();
		// appInfo is an inherited field, and it is set before postAppInfo is called.
		appInfo = new LinetoolsAppInfo(this);
		postAppInfo();
		// Installed before the runtime is created or initialised.
		KrollAssetHelper.setAssetCrypt(new AssetCryptImpl());

		V8Runtime v8runtime = new V8Runtime();
		// The first argument is the module id scripts use, and the second is its bootstrap class;
		// the same id reappears as the second field of that module's KrollModuleInfo below.
		v8runtime.addExternalModule("jp.quatenex.line.tools.qrcode", LinetoolsqrcodeAndroidBootstrap.class);
		v8runtime.addExternalModule("jp.quatenex.line.tools.camera", LinetoolscameraAndroidBootstrap.class);
		v8runtime.addExternalModule("jp.quatenex.line.tools.timeralarm", AndroidTimerModuleBootstrap.class);
		v8runtime.addExternalModule("jp.quatenex.line.tools.cpsensor", CpsensorBootstrap.class);
		v8runtime.addExternalModule("jp.quatenex.line.tools.soundmeterandroid", SoundmeterandroidBootstrap.class);
		v8runtime.addExternalModule("jp.quatenex.line.tools.util", AndroidUtilModuleBootstrap.class);
		v8runtime.addExternalModule("jp.quatenex.line.tools.debugtools", AndroidDebugToolsBootstrap.class);
		v8runtime.addExternalModule("jp.quatenex.line.tools.led", LinetoolsledBootstrap.class);
		v8runtime.addExternalModule("facebook", FacebookBootstrap.class);

		// Hands this application and the fully configured runtime to Kroll; it runs only after all
		// nine modules have been added above.
		KrollRuntime.init(this, v8runtime);

		// Assigned after runtime initialisation and before postOnCreate.
		stylesheet = new ApplicationStylesheet();
		postOnCreate();

		// Each local module follows the same pattern: its static onAppCreate hook receives this
		// application, and then its metadata is recorded with addCustomModuleInfo.
		LinetoolsqrcodeAndroidModule.onAppCreate(this);
		KrollModule.addCustomModuleInfo(new KrollModuleInfo("linetoolsqrcode_android", "jp.quatenex.line.tools.qrcode", "f916e6c9-b6a6-4055-a4ce-171eb17eacb3", "0.1", "My module", "Your Name", "Specify your license", "Copyright (c) 2013 by Your Company"));
		LinetoolscameraAndroidModule.onAppCreate(this);
		KrollModule.addCustomModuleInfo(new KrollModuleInfo("linetoolscamera_android", "jp.quatenex.line.tools.camera", "059554fe-ff69-4914-93c5-7995bcacba7c", "0.1", "My module", "Your Name", "Specify your license", "Copyright (c) 2012 by Your Company"));
		AndroidTimerModuleModule.onAppCreate(this);
		KrollModule.addCustomModuleInfo(new KrollModuleInfo("android_timer_module", "jp.quatenex.line.tools.timeralarm", "26ddf97c-7014-4243-bcce-33c57a9f4765", "0.3.1", "My module", "devuser1", "Specify your license", "Copyright (c) 2012 by Example Corp"));
		CpsensorModule.onAppCreate(this);
		KrollModule.addCustomModuleInfo(new KrollModuleInfo("cpsensor", "jp.quatenex.line.tools.cpsensor", "9333bd53-a346-4708-836c-44ed307594ef", "0.2", "Cpsensor", "Dev User One", "Specify your license", "Copyright (c) 2012 by Example Corp"));
		SoundmeterandroidModule.onAppCreate(this);
		KrollModule.addCustomModuleInfo(new KrollModuleInfo("soundmeterandroid", "jp.quatenex.line.tools.soundmeterandroid", "0dd93fe3-f413-4380-a33f-566b08f68c36", "0.1", "My module", "devuser2", "Specify your license", "Example Corp"));
		AndroidUtilModuleModule.onAppCreate(this);
		KrollModule.addCustomModuleInfo(new KrollModuleInfo("android_util_module", "jp.quatenex.line.tools.util", "dca85d58-a007-4595-9c38-37fa1f78afbe", "0.1", "My module", "devuser3", "Specify your license", "Copyright (c) 2012 by Your Company"));
		AndroidDebugToolsModule.onAppCreate(this);
		KrollModule.addCustomModuleInfo(new KrollModuleInfo("android_debug_tools", "jp.quatenex.line.tools.debugtools", "afe8389b-7c7b-4197-ae0e-03d51543c8ea", "0.1", "My module", "Your Name", "Specify your license", "Copyright (c) 2012 by Your Company"));
		LinetoolsledModule.onAppCreate(this);
		KrollModule.addCustomModuleInfo(new KrollModuleInfo("linetoolsled", "jp.quatenex.line.tools.led", "d7555261-d089-4520-bc53-2e7c44339c2a", "0.9", "My module", "devuser3", "Specify your license", "examplecorp.example"));

		// Only metadata is recorded for the facebook module; no onAppCreate hook is called for it
		// here.
		KrollModule.addCustomModuleInfo(new KrollModuleInfo("Facebook", "facebook", "e4f7ac61-1ee7-44c5-bc27-fa6876e2dce9", "3.0.2", "Allows facebook integration for Titanium apps", "Module Author", "Apache Public License v2", "Copyright (c) 2009-2013 by Appcelerator, Inc."));
	}

	@Override
	public void verifyCustomModules(TiRootActivity rootActivity) {
	}
}
