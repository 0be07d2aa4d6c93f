/*
 * Handles the alarm broadcast by holding a wake lock briefly and starting AlertActivity with the
 * four alert extras copied over.
 */
package jp.quatenex.line.tools.timeralarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

public class TimerReceiver extends BroadcastReceiver {

	private static final String LCAT = "AndroidTimerModuleModule";

	@Override
	public void onReceive(Context context, Intent intent) {

		WakeLockProvider.acquire(context);
		Handler handler = new Handler();
		// The lock is released 5000 ms after it is acquired, by a runnable posted to the
		// receiver's main-thread Handler.
		handler.postDelayed(new Runnable() {
			public void run() {
				WakeLockProvider.release();
			}
		}, 5000);

		Intent i = new Intent(context, AlertActivity.class);
		// Starting an activity from a receiver's context needs NEW_TASK.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		i.putExtra(TimerKey.alertTitle, intent.getStringExtra(TimerKey.alertTitle));
		i.putExtra(TimerKey.alertBody, intent.getStringExtra(TimerKey.alertBody));
		i.putExtra(TimerKey.alertAction, intent.getStringExtra(TimerKey.alertAction));
		i.putExtra(TimerKey.sound, intent.getStringExtra(TimerKey.sound));

		context.startActivity(i);
	}
}
