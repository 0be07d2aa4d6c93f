/*
 * Stand-in for Titanium's engine (not served here): a proxy with a native view, which the engine
 * creates once, when the view is first needed, and releases when its window closes.
 */
package org.appcelerator.titanium.proxy;

import android.app.Activity;

import org.appcelerator.kroll.KrollProxy;
import org.appcelerator.titanium.view.TiUIView;

public abstract class TiViewProxy extends KrollProxy {
	private TiUIView view;

	public abstract TiUIView createView(Activity activity);

	public TiUIView getOrCreateView() {
		if (view == null) {
			view = createView(getActivity());
			view.processProperties(getProperties());
		}
		return view;
	}

	/** Drops the native view, as the engine does when its window closes; the next use makes one anew. */
	public void releaseViews() {
		view = null;
	}
}
