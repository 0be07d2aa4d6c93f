package jp.quatenex.line.tools.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.titanium.TiContext;
import org.appcelerator.titanium.proxy.TiViewProxy;
import org.appcelerator.titanium.util.TiConvert;
import org.appcelerator.titanium.view.TiCompositeLayout;
import org.appcelerator.titanium.view.TiCompositeLayout.LayoutArrangement;
import org.appcelerator.titanium.view.TiUIView;

/**
 * View proxy that forwards the three utility calls to an AndroidUtilModuleModule instance of its
 * own.
 */
public class UtilModuleProxy extends TiViewProxy {
	private static final String LCAT = "UtilModuleProxy";
	private AndroidUtilModuleModule module;

	private KrollDict props;
	private BroadcastReceiver mReceiver;

	private class DummyView extends TiUIView {
		public DummyView(TiViewProxy proxy) {
			super(proxy);

			// Get the layout arrangement for this view proxy
			// The default is single which is fine for most
			LayoutArrangement arrangement = LayoutArrangement.DEFAULT;
			// but if we have a layout property on our proxy
			if (proxy.hasProperty("layout")) {
				// we read it out and convert to a string and check if we have
				// horizontal
				String layoutProperty = TiConvert.toString(proxy
						.getProperty("layout"));
				// Any other layout value keeps the default arrangement.
				if (layoutProperty.equals("horizontal")) {
					// if we are horizontal then we want to set our arrangement
					// to horizontal instead
					arrangement = LayoutArrangement.HORIZONTAL;
				} else if (layoutProperty.equals("vertical")) {
					// same check for arrangement vertical
					arrangement = LayoutArrangement.VERTICAL;
				}
			}

			// Create our view object. We are using a composite layout here.
			setNativeView(new TiCompositeLayout(proxy.getActivity(),
					arrangement));
		}

		@Override
		public void processProperties(KrollDict d) {
			super.processProperties(d);
		}

	}

	public UtilModuleProxy(TiContext tiContext) {
		// Each proxy gets its own module instance.
		module = new AndroidUtilModuleModule();
	}

	@Override
	public TiUIView createView(Activity activity) {
		DummyView view = new DummyView(this);
		// The view fills both the width and the height of its parent.
		view.getLayoutParams().autoFillsHeight = true;
		view.getLayoutParams().autoFillsWidth = true;

		// Screen状態を取るために設定
		IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		mReceiver = new ScreenReceiver(this);
		activity.registerReceiver(mReceiver, filter);

		return view;
	}

	@Override
	public void releaseViews() {
		super.releaseViews();
		// The view's receiver goes with it; a new view registers its own.
		if (mReceiver != null) {
			getActivity().unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	public String getDeviceName() {
		return module.getDeviceName();

	}

	public boolean isAppInstall(String appPackageName) {
		return module.isAppInstall(appPackageName);

	}

	public void makeShortCut(String scheme, String title, String imagePath) {
		module.makeShortCut(scheme, title, imagePath);

	}

}
