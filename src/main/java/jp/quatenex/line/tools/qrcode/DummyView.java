/*
 * Gives the Titanium view an empty TiCompositeLayout as its native view, a placeholder with no
 * behaviour of its own.
 */
package jp.quatenex.line.tools.qrcode;

import org.appcelerator.titanium.proxy.TiViewProxy;
import org.appcelerator.titanium.view.TiCompositeLayout;
import org.appcelerator.titanium.view.TiUIView;

public class DummyView extends TiUIView{
	public DummyView(TiViewProxy proxy) {
		super(proxy);
		TiCompositeLayout view = new TiCompositeLayout(proxy.getActivity());
        setNativeView(view);
	}
}
