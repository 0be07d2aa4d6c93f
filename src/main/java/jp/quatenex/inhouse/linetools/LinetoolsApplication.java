/*
 * Boots the Titanium application by installing app metadata, an asset decryptor and a V8 runtime
 * that carries nine native module bootstraps. After that, each native module runs its app-creation
 * hook and its module metadata is recorded. onCreate runs these steps in a fixed sequence. App
 * info is posted before the runtime exists, every bootstrap is added to the runtime object before
 * it is handed to KrollRuntime.init, and the module hooks run only after postOnCreate.
 */
package jp.quatenex.inhouse.linetools;

import jp.quatenex.line.tools.camera.LinetoolscameraAndroidModule;
import jp.quatenex.line.tools.cpsensor.CpsensorModule;
import jp.quatenex.line.tools.debugtools.AndroidDebugToolsModule;
import jp.quatenex.line.tools.led.LinetoolsledModule;
import jp.quatenex.line.tools.qrcode.LinetoolsqrcodeAndroidModule;
import jp.quatenex.line.tools.soundmeterandroid.SoundmeterandroidModule;
import jp.quatenex.line.tools.timeralarm.AndroidTimerModuleModule;
import jp.quatenex.line.tools.util.AndroidUtilModuleModule;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.KrollModuleInfo;
import org.appcelerator.kroll.KrollRuntime;
import org.appcelerator.kroll.runtime.v8.V8Runtime;
import org.appcelerator.kroll.util.KrollAssetHelper;
import org.appcelerator.titanium.TiApplication;
import org.appcelerator.titanium.TiRootActivity;

public final class LinetoolsApplication extends TiApplication
{
	private static final String TAG = "LinetoolsApplication";

	@Override
	public void onCreate()
	{
		super.onCreate();
		// appInfo is assigned first so that postAppInfo, on the next line, has this instance
		// available.
		appInfo = new LinetoolsAppInfo(this);
		postAppInfo();
		// The asset decryptor is installed before the runtime is created and initialized, so it is
		// already in place when KrollRuntime.init runs.
		KrollAssetHelper.setAssetCrypt(new AssetCryptImpl());
		// Each addExternalModule call pairs a module id with its bootstrap class. The same id is
		// given again as the second KrollModuleInfo argument below, which ties the metadata to
		// that bootstrap.
		V8Runtime runtime = new V8Runtime();
		runtime.addExternalModule("jp.quatenex.line.tools.qrcode", jp.quatenex.line.tools.qrcode.LinetoolsqrcodeAndroidBootstrap.class);
		runtime.addExternalModule("jp.quatenex.line.tools.camera", jp.quatenex.line.tools.camera.LinetoolscameraAndroidBootstrap.class);
		runtime.addExternalModule("jp.quatenex.line.tools.timeralarm", jp.quatenex.line.tools.timeralarm.AndroidTimerModuleBootstrap.class);
		runtime.addExternalModule("jp.quatenex.line.tools.cpsensor", jp.quatenex.line.tools.cpsensor.CpsensorBootstrap.class);
		runtime.addExternalModule("jp.quatenex.line.tools.soundmeterandroid", jp.quatenex.line.tools.soundmeterandroid.SoundmeterandroidBootstrap.class);
		runtime.addExternalModule("jp.quatenex.line.tools.util", jp.quatenex.line.tools.util.AndroidUtilModuleBootstrap.class);
		runtime.addExternalModule("jp.quatenex.line.tools.debugtools", jp.quatenex.line.tools.debugtools.AndroidDebugToolsBootstrap.class);
		runtime.addExternalModule("jp.quatenex.line.tools.led", jp.quatenex.line.tools.led.LinetoolsledBootstrap.class);
		runtime.addExternalModule("facebook", facebook.FacebookBootstrap.class);
		// The runtime is handed over only after all nine bootstraps have been added to it.
		KrollRuntime.init(this, runtime);
		this.stylesheet = new ApplicationStylesheet();
		postOnCreate();
		// Each native module's onAppCreate hook runs just before its metadata is recorded, in the
		// same order the bootstraps were added. The last registration records metadata only and
		// has no hook.
		LinetoolsqrcodeAndroidModule.onAppCreate(this);
		KrollModule.addCustomModuleInfo(new KrollModuleInfo("linetoolsqrcode_android", "jp.quatenex.line.tools.qrcode", "f916e6c9-b6a6-4055-a4ce-171eb17eacb3", "0.1", "My module", "Your Name", "Specify your license", "Copyright (c) 2013 by Your Company"));
		LinetoolscameraAndroidModule.onAppCreate(this);
		KrollModule.addCustomModuleInfo(new KrollModuleInfo("linetoolscamera_android", "jp.quatenex.line.tools.camera", "059554fe-ff69-4914-93c5-7995bcacba7c", "0.1", "My module", "Your Name", "Specify your license", "Copyright (c) 2012 by Your Company"));
		AndroidTimerModuleModule.onAppCreate(this);
		KrollModule.addCustomModuleInfo(new KrollModuleInfo("android_timer_module", "jp.quatenex.line.tools.timeralarm", "26ddf97c-7014-4243-bcce-33c57a9f4765", "0.3.1", "My module", "jdoe", "Specify your license", "Copyright (c) 2012 by samplecorp"));
		CpsensorModule.onAppCreate(this);
		KrollModule.addCustomModuleInfo(new KrollModuleInfo("cpsensor", "jp.quatenex.line.tools.cpsensor", "9333bd53-a346-4708-836c-44ed307594ef", "0.2", "Cpsensor", "John Doe", "Specify your license", "Copyright (c) 2012 by samplecorp"));
		SoundmeterandroidModule.onAppCreate(this);
		KrollModule.addCustomModuleInfo(new KrollModuleInfo("soundmeterandroid", "jp.quatenex.line.tools.soundmeterandroid", "0dd93fe3-f413-4380-a33f-566b08f68c36", "0.1", "My module", "RRoe", "Specify your license", "Samplecorp Corporation"));
		AndroidUtilModuleModule.onAppCreate(this);
		KrollModule.addCustomModuleInfo(new KrollModuleInfo("android_util_module", "jp.quatenex.line.tools.util", "dca85d58-a007-4595-9c38-37fa1f78afbe", "0.1", "My module", "asmith", "Specify your license", "Copyright (c) 2012 by Your Company"));
		AndroidDebugToolsModule.onAppCreate(this);
		KrollModule.addCustomModuleInfo(new KrollModuleInfo("android_debug_tools", "jp.quatenex.line.tools.debugtools", "afe8389b-7c7b-4197-ae0e-03d51543c8ea", "0.1", "My module", "Your Name", "Specify your license", "Copyright (c) 2012 by Your Company"));
		LinetoolsledModule.onAppCreate(this);
		KrollModule.addCustomModuleInfo(new KrollModuleInfo("linetoolsled", "jp.quatenex.line.tools.led", "d7555261-d089-4520-bc53-2e7c44339c2a", "0.9", "My module", "asmith", "Specify your license", "samplecorp.example"));
		KrollModule.addCustomModuleInfo(new KrollModuleInfo("Facebook", "facebook", "e4f7ac61-1ee7-44c5-bc27-fa6876e2dce9", "3.0.2", "Allows facebook integration for Titanium apps", "Alex Lee", "Apache Public License v2", "Copyright (c) 2009-2013 by Appcelerator, Inc."));
	}

	/**
	 * The empty body replaces the base class's verification step, so nothing runs here for this
	 * app.
	 */
	@Override
	public void verifyCustomModules(TiRootActivity rootActivity)
	{
	}
}
