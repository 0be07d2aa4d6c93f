package jp.quatenex.line.tools.timeralarm;

import android.content.Context;
import android.os.PowerManager;

/**
 * Holds the one wake lock that turns the screen on while the alert starts. TimerReceiver takes it
 * and releases it 5 seconds later.
 */
public class WakeLockProvider {

	private static PowerManager.WakeLock sWakeLock;

	public static void acquire(Context context) {
		// A lock still held from an earlier alarm is let go first, so only one is ever held.
		release();
		PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		sWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "linetools:TimerReceiver");
		sWakeLock.acquire();
	}

	public static void release() {
		if (sWakeLock != null) {
			if (sWakeLock.isHeld()) {
				sWakeLock.release();
			}
			sWakeLock = null;
		}
	}
}
