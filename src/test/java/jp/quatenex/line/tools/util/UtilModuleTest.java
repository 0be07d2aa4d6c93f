/*
 * Tests AndroidUtilModuleModule and UtilModuleProxy against a started LinetoolsActivity. It covers
 * the device name, package checks and home-screen shortcuts called from Java, the userPresent
 * event raised from system broadcasts, and the same module reached from JavaScript through its
 * generated Rhino bindings. Shortcuts are checked through the broadcasts that Robolectric records,
 * taking the last one sent. The activity kept in the field sends the screen broadcasts in the
 * second test.
 */
package jp.quatenex.line.tools.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Looper;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import jp.quatenex.linetools.LinetoolsActivity;

import org.appcelerator.kroll.runtime.rhino.ProxyFactory;
import org.appcelerator.kroll.runtime.rhino.RhinoRuntime;
import org.appcelerator.titanium.TiContext;
import org.appcelerator.titanium.view.TiCompositeLayout;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class UtilModuleTest {
	private LinetoolsActivity activity;
	private Application app;

	@Before
	public void openApp() {
		activity = Robolectric.buildActivity(LinetoolsActivity.class).setup().get();
		app = RuntimeEnvironment.getApplication();
	}

	private Intent lastShortcut() {
		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		// Throws IndexOutOfBoundsException when nothing was broadcast, which fails the test.
		return broadcasts.get(broadcasts.size() - 1);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void moduleNamesTheDeviceChecksPackagesAndMakesShortcuts() throws Exception {
		AndroidUtilModuleModule module = new AndroidUtilModuleModule();

		assertEquals(Build.MODEL, module.getDeviceName());
		// The app's own package counts as installed under Robolectric, while an unknown one gives
		// false.
		assertTrue(module.isAppInstall("jp.quatenex.linetools"));
		assertFalse(module.isAppInstall("com.example.absent"));

		// The path with a leading slash is read from the Resources asset folder, as the byte
		// comparison below checks.
		module.makeShortCut("line://tools/timer", "Timer", "/appicon.png");
		Intent shortcut = lastShortcut();
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals("Timer", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent view = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("line://tools/timer", view.getDataString());
		try (InputStream asset = app.getAssets().open("Resources/appicon.png")) {
			assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(new File(app.getFilesDir(), "shotcutIcon.png").toPath()));
		}
		// Launchers read a Bitmap icon from EXTRA_SHORTCUT_ICON: the copied 57x57 app icon.
		Bitmap icon = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
		assertEquals(57, icon.getWidth());
		assertEquals(57, icon.getHeight());

		// A missing image is only logged; the shortcut is still sent.
		module.makeShortCut("line://tools/ruler", "Ruler", "/missing.png");
		assertEquals("Ruler", lastShortcut().getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
	}

	@Test
	public void unlockingTheScreenFiresUserPresent() {
		UtilModuleProxy proxy = new UtilModuleProxy(new TiContext());
		proxy.setProperty("layout", "vertical");
		List<Object> events = new ArrayList<Object>();
		proxy.addEventListener("userPresent", events::add);

		TiCompositeLayout layout = (TiCompositeLayout) proxy.getOrCreateView().getNativeView();
		assertEquals(TiCompositeLayout.LayoutArrangement.VERTICAL, layout.getArrangement());
		// SCREEN_ON alone must not fire userPresent, so only one event is expected after both
		// broadcasts.
		activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, events.size());

		// A view made again after its window closed listens once, not twice.
		proxy.releaseViews();
		proxy.getOrCreateView();
		activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, events.size());
	}

	@Test
	public void scriptsCallTheModuleThroughItsBindings() {
		// Registers the generated bindings so that ProxyFactory can find the module by its class
		// name.
		android_util_moduleGeneratedBindings.init();
		// Rhino ties a Context to the current thread, so every enter needs the exit in finally, or
		// later code on this thread still finds it entered.
		Context cx = Context.enter();
		try {
			Scriptable scope = RhinoRuntime.getGlobalScope();
			ScriptableObject.putProperty(scope, "util", ProxyFactory.createRhinoProxy(cx, scope, "jp.quatenex.line.tools.util.AndroidUtilModuleModule", new Object[0]));

			// Expected 'false true true': an unknown package, then the app's package checked
			// through the UtilModule property and through a proxy made with a creation dict.
			assertEquals(Build.MODEL + " false true true", eval(cx, scope, "util.getDeviceName() + ' ' + util.isAppInstall('x')"
					+ " + ' ' + util.UtilModule.isAppInstall('jp.quatenex.linetools')"
					+ " + ' ' + util.createUtilModule({layout: 'horizontal'}).isAppInstall('jp.quatenex.linetools')"));
			eval(cx, scope, "util.makeShortCut('line://tools/level', 'Level', '/appicon.png')");
			assertEquals("Level", lastShortcut().getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
			// The binding checks the argument count before calling Java, and the script sees the
			// failure as a catchable error with this message.
			assertTrue(eval(cx, scope, "try { util.makeShortCut('line://', 'Level'); 'sent' } catch (e) { String(e) }")
					.contains("makeShortCut: Invalid number of arguments. Expected 3 but got 2"));
		} finally {
			Context.exit();
		}
	}

	private static String eval(Context cx, Scriptable scope, String script) {
		return Context.toString(cx.evaluateString(scope, script, "test.js", 1, null));
	}
}
