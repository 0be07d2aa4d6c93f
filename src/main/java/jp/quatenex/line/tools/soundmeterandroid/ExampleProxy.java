/*
 * A Titanium view proxy whose view is a composite layout arranged by the proxy's "layout"
 * property. createView builds an ExampleView, which reads that property once in its constructor
 * and installs the layout as its native view. The creation options' "message" is only logged, and
 * the message accessors neither store nor return caller data.
 */
package jp.quatenex.line.tools.soundmeterandroid;

import android.app.Activity;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.kroll.annotations.Kroll;
import org.appcelerator.titanium.proxy.TiViewProxy;
import org.appcelerator.titanium.util.Log;
import org.appcelerator.titanium.util.TiConfig;
import org.appcelerator.titanium.util.TiConvert;
import org.appcelerator.titanium.view.TiCompositeLayout;
import org.appcelerator.titanium.view.TiUIView;

/**
 * This proxy can be created by calling
 * Soundmeterandroid.createExample({message: "hello world"})
 */
@Kroll.proxy(creatableInModule=SoundmeterandroidModule.class)
public class ExampleProxy extends TiViewProxy
{
	// Standard Debugging variables
	private static final String LCAT = "ExampleProxy";
	private static final boolean DBG = TiConfig.LOGD;

	private class ExampleView extends TiUIView
	{
		public ExampleView(TiViewProxy proxy)
		{
			super(proxy);

			TiCompositeLayout.LayoutArrangement arrangement = TiCompositeLayout.LayoutArrangement.DEFAULT;
			// Only "horizontal" and "vertical" change the arrangement; a missing property or any
			// other string keeps DEFAULT.
			if (proxy.hasProperty("layout")) {
				String layout = TiConvert.toString(proxy.getProperty("layout"));
				if (layout.equals("horizontal")) {
					arrangement = TiCompositeLayout.LayoutArrangement.HORIZONTAL;
				} else if (layout.equals("vertical")) {
					arrangement = TiCompositeLayout.LayoutArrangement.VERTICAL;
				}
			}

			TiCompositeLayout layout = new TiCompositeLayout(proxy.getActivity(), arrangement);
			setNativeView(layout);
		}

		@Override
		public void processProperties(KrollDict d)
		{
			super.processProperties(d);
		}
	}

	public ExampleProxy()
	{
		super();
	}

	@Override
	public TiUIView createView(Activity activity) {
		TiUIView view = new ExampleView(this);
		// These flags mark the view to fill its parent's height and width.
		view.getLayoutParams().autoFillsHeight = true;
		view.getLayoutParams().autoFillsWidth = true;
		return view;
	}

	@Override
	public void handleCreationDict(KrollDict options)
	{
		super.handleCreationDict(options);

		// The message is not kept, so getMessage does not return it.
		if (options.containsKey("message")) {
			Log.d(LCAT, "example created with message: " + options.get("message"));
		}
	}

	public void printMessage(String msg)
	{
		Log.d(LCAT, "printing message: " + msg);
	}

	public String getMessage()
	{
		return "Hello World from my module";
	}

	/**
	 * The value is only logged and dropped; getMessage keeps returning its fixed text.
	 */
	public void setMessage(String s)
	{
		Log.d(LCAT, "Tried setting module message to: " + s);
	}
}
