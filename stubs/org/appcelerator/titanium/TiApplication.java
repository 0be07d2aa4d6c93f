/*
 * Stand-in for Titanium's engine (not served here): the application follows its activities for
 * the current and the root activity, and holds the app info and stylesheet that the app sets.
 */
package org.appcelerator.titanium;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class TiApplication extends Application {
	private static TiApplication instance;

	private final List<Activity> activities = new ArrayList<Activity>();
	private Activity currentActivity;
	protected ITiAppInfo appInfo;
	protected TiStylesheet stylesheet;

	public TiApplication() {
		instance = this;
	}

	public static TiApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				activities.add(activity);
				currentActivity = activity;
			}

			public void onActivityResumed(Activity activity) {
				currentActivity = activity;
			}

			public void onActivityDestroyed(Activity activity) {
				activities.remove(activity);
				if (currentActivity == activity) {
					currentActivity = activities.isEmpty() ? null : activities.get(activities.size() - 1);
				}
			}

			public void onActivityStarted(Activity activity) {
			}

			public void onActivityPaused(Activity activity) {
			}

			public void onActivityStopped(Activity activity) {
			}

			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
		});
	}

	public static Activity getAppCurrentActivity() {
		return instance == null ? null : instance.currentActivity;
	}

	/** The first live TiRootActivity, else the current activity. */
	public static Activity getAppRootOrCurrentActivity() {
		if (instance == null) {
			return null;
		}
		for (Activity activity : instance.activities) {
			if (activity instanceof TiRootActivity) {
				return activity;
			}
		}
		return instance.currentActivity;
	}

	public ITiAppInfo getAppInfo() {
		return appInfo;
	}

	public TiStylesheet getStylesheet() {
		return stylesheet;
	}

	/** Runs once appInfo is set. */
	protected void postAppInfo() {
	}

	/** Runs once the runtime and the stylesheet are set. */
	protected void postOnCreate() {
	}

	/** The root activity has its custom modules checked here; the stand-in checks none. */
	public void verifyCustomModules(TiRootActivity rootActivity) {
	}
}
