package jp.quatenex.line.tools.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

/**
 * Registered by UtilModuleProxy's view: fires the proxy's userPresent event when the user unlocks
 * the screen.
 */
public class ScreenReceiver extends BroadcastReceiver {
	private UtilModuleProxy mProxy;

	public ScreenReceiver(UtilModuleProxy proxy) {
		mProxy = proxy;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_USER_PRESENT.equals(intent.getAction()) && mProxy.hasListeners("userPresent")) {
			HashMap<String, Object> data = new HashMap<String, Object>();
			mProxy.fireEvent("userPresent", data);
		}
	}
}
