/*
 * Stand-in for Titanium's engine (not served here): a module is a proxy whose onStart and onStop
 * run when an activity of the app starts and stops. The module infos that the app registers are
 * kept by module id.
 */
package org.appcelerator.kroll;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.appcelerator.titanium.TiApplication;

public class KrollModule extends KrollProxy {
	private static final Map<String, KrollModuleInfo> customModuleInfos = new LinkedHashMap<String, KrollModuleInfo>();

	public KrollModule() {
		TiApplication.getInstance().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityStarted(Activity activity) {
				onStart(activity);
			}

			public void onActivityStopped(Activity activity) {
				onStop(activity);
			}

			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			public void onActivityResumed(Activity activity) {
			}

			public void onActivityPaused(Activity activity) {
			}

			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			public void onActivityDestroyed(Activity activity) {
			}
		});
	}

	public void onStart(Activity activity) {
	}

	public void onStop(Activity activity) {
	}

	public static void addCustomModuleInfo(KrollModuleInfo info) {
		customModuleInfos.put(info.getId(), info);
	}

	public static Collection<KrollModuleInfo> getCustomModuleInfos() {
		return Collections.unmodifiableCollection(customModuleInfos.values());
	}
}
