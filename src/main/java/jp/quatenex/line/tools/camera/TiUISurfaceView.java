/*
 * Builds a SurfaceView from the base context of the proxy's activity and installs it as the native
 * view of a Titanium UI view.
 */
package jp.quatenex.line.tools.camera;

import android.view.SurfaceView;

import org.appcelerator.titanium.proxy.TiViewProxy;
import org.appcelerator.titanium.view.TiUIView;

public class TiUISurfaceView extends TiUIView {
	public TiUISurfaceView(TiViewProxy proxy) {
		super(proxy);
		SurfaceView surfaceView = new SurfaceView(proxy.getActivity().getBaseContext());
		setNativeView(surfaceView);
	}
}
