/*
 * Prints a report on a started app instead of asserting anything, so a run fails only if startup
 * or one of the reads throws. Each test starts one flavour's activity through Robolectric's full
 * lifecycle. It then reads the TiApplication singleton, the V8 runtime's external modules and the
 * custom module infos, and prints them all as one block.
 */
package jp.quatenex.linetools;

import android.app.Activity;

import java.util.Map;

import org.appcelerator.kroll.KrollExternalModule;
import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.KrollModuleInfo;
import org.appcelerator.kroll.KrollRuntime;
import org.appcelerator.kroll.runtime.v8.V8Runtime;
import org.appcelerator.kroll.util.KrollAssetHelper;
import org.appcelerator.titanium.ITiAppInfo;
import org.appcelerator.titanium.TiApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the app as Android does, in both flavours, and prints what the running app holds:
 * mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void linetools() {
		start(LinetoolsActivity.class);
	}

	/**
	 * Robolectric creates the application from this config before the activity is built, so the
	 * in-house application must be named here.
	 */
	@Test
	@Config(application = jp.quatenex.inhouse.linetools.LinetoolsApplication.class)
	public void inhouse() {
		start(jp.quatenex.inhouse.linetools.LinetoolsActivity.class);
	}

	private static void start(Class<? extends Activity> activityClass) {
		// setup runs create, start and resume, after which the TiApplication and KrollRuntime
		// singletons read below are expected to be set.
		Activity activity = Robolectric.buildActivity(activityClass).setup().get();
		TiApplication app = TiApplication.getInstance();
		ITiAppInfo info = app.getAppInfo();
		StringBuilder out = new StringBuilder();
		out.append(app.getClass().getName()).append(" started ").append(activity.getClass().getName()).append('\n');
		out.append("app: ").append(info.getId()).append(", ").append(info.getName()).append(' ').append(info.getVersion()).append('\n');
		// The cast expects the V8 runtime; any other runtime throws ClassCastException here.
		Map<String, Class<? extends KrollExternalModule>> modules = ((V8Runtime) KrollRuntime.getInstance()).getExternalModules();
		out.append("external modules: ").append(modules.size()).append('\n');
		// Lines follow the map's own iteration order.
		for (Map.Entry<String, Class<? extends KrollExternalModule>> module : modules.entrySet()) {
			out.append("  ").append(module.getKey()).append(" -> ").append(module.getValue().getName()).append('\n');
		}
		out.append("module infos: ").append(KrollModule.getCustomModuleInfos().size()).append('\n');
		for (KrollModuleInfo moduleInfo : KrollModule.getCustomModuleInfos()) {
			out.append("  ").append(moduleInfo.getName()).append(' ').append(moduleInfo.getVersion()).append('\n');
		}
		// Only the length is printed, so the script text stays out of the output; readAsset must
		// find app.js, since the length is taken directly.
		out.append("app.js: ").append(KrollAssetHelper.readAsset("app.js").length()).append(" chars (hidden)");
		System.out.println(out);
	}
}
