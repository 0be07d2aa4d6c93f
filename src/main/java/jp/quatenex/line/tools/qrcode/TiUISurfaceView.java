/*
 * Wraps a new SurfaceView as the native view of a Titanium view; ViewProxy passes it to the module
 * as the camera preview surface.
 */
package jp.quatenex.line.tools.qrcode;

import android.view.SurfaceView;

import org.appcelerator.titanium.proxy.TiViewProxy;
import org.appcelerator.titanium.view.TiUIView;

/**
 * ui layer for android
 */
public class TiUISurfaceView extends TiUIView {

    public TiUISurfaceView(TiViewProxy proxy)
    {
        super(proxy);

        SurfaceView surfaceView = new SurfaceView(proxy.getActivity().getBaseContext());
         setNativeView(surfaceView);
    }

}
