/*
 * Starts the app through its launcher activity under Robolectric and checks what startup leaves
 * behind, in both the normal and the in-house flavour. That means the application and stylesheet
 * classes, the current activity, the external modules registered with the V8 runtime and the
 * custom module infos. The asset reader is checked by the lengths of the texts it returns.
 */
package jp.quatenex.linetools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.KrollRuntime;
import org.appcelerator.kroll.runtime.v8.V8Runtime;
import org.appcelerator.kroll.util.KrollAssetHelper;
import org.appcelerator.titanium.TiApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	@Test
	public void startsFromTheManifestWithEveryModule() {
		LinetoolsActivity activity = Robolectric.buildActivity(LinetoolsActivity.class).setup().get();

		TiApplication app = TiApplication.getInstance();
		assertTrue(app instanceof LinetoolsApplication);
		assertEquals("jp.quatenex.linetools", app.getAppInfo().getId());
		assertTrue(app.getStylesheet() instanceof ApplicationStylesheet);
		assertSame(activity, TiApplication.getAppCurrentActivity());
		V8Runtime runtime = (V8Runtime) KrollRuntime.getInstance();
		// Nine external modules are expected, one of them facebook mapped to its bootstrap class,
		// and nine module infos as well.
		assertEquals(9, runtime.getExternalModules().size());
		assertEquals(facebook.FacebookBootstrap.class, runtime.getExternalModules().get("facebook"));
		assertEquals(9, KrollModule.getCustomModuleInfos().size());
	}

	@Test
	@Config(application = jp.quatenex.inhouse.linetools.LinetoolsApplication.class)
	public void inhouseFlavourStartsTheSameWay() {
		Robolectric.buildActivity(jp.quatenex.inhouse.linetools.LinetoolsActivity.class).setup();

		assertEquals("jp.quatenex.inhouse.linetools", TiApplication.getInstance().getAppInfo().getId());
		assertEquals(9, ((V8Runtime) KrollRuntime.getInstance()).getExternalModules().size());
		assertEquals(9, KrollModule.getCustomModuleInfos().size());
		assertEquals(4208, KrollAssetHelper.readAsset("app.js").length());
	}

	@Test
	public void assetReaderServesKnownRangesOnly() {
		assertEquals(4208, KrollAssetHelper.readAsset("app.js").length());
		assertEquals(592, KrollAssetHelper.readAsset("_app_props_.json").length());
		// The in-house flavour's own asset reader gives the same length for the properties file.
		assertEquals(592, new jp.quatenex.inhouse.linetools.AssetCryptImpl().readAsset("_app_props_.json").length());
		assertNull(KrollAssetHelper.readAsset("missing.js"));
		// Names match by exact case, so APP.JS does not find app.js.
		assertNull(KrollAssetHelper.readAsset("APP.JS"));
	}
}
