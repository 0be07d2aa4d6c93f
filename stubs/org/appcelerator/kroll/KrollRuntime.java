/*
 * Stand-in for Titanium's engine (not served here): the script runtime that the app starts with.
 */
package org.appcelerator.kroll;

import android.content.Context;

public abstract class KrollRuntime {
	private static KrollRuntime instance;

	public static void init(Context context, KrollRuntime runtime) {
		instance = runtime;
	}

	public static KrollRuntime getInstance() {
		return instance;
	}
}
