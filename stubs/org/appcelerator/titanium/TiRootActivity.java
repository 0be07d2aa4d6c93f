/*
 * Stand-in for Titanium's engine (not served here): the app's first activity, which has the
 * application check its custom modules.
 */
package org.appcelerator.titanium;

import android.app.Activity;
import android.os.Bundle;

public class TiRootActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TiApplication.getInstance().verifyCustomModules(this);
	}
}
