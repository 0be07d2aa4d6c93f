/*
 * Gives the Titanium view a plain SurfaceView as its native view, which the LED module binds its
 * camera preview to.
 */
package jp.quatenex.line.tools.led;

import android.view.SurfaceView;

import org.appcelerator.titanium.proxy.TiViewProxy;
import org.appcelerator.titanium.view.TiUIView;

public class DummySufaceView extends TiUIView{
	public DummySufaceView(TiViewProxy proxy) {
		super(proxy);
        SurfaceView dummySurfaceView = new SurfaceView(proxy.getActivity().getBaseContext());
        setNativeView(dummySurfaceView);
	}
}
