/*
 * Stand-in for Titanium's engine (not served here): a proxy with a native view, which the engine
 * creates once, when the view is first needed.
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
}
