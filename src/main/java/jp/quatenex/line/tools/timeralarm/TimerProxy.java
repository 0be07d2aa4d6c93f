/*
 * A Titanium proxy that schedules one alarm through AlarmManager. setTimer reads alert texts,
 * sound and alertTime from a JSON string, packs them into a broadcast intent for TimerReceiver and
 * sets an RTC_WAKEUP alarm; stopTimer cancels that broadcast. The context and alarm manager are
 * taken from the current activity when the proxy is built.
 */
package jp.quatenex.line.tools.timeralarm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.kroll.annotations.Kroll;
import org.appcelerator.titanium.TiApplication;
import org.appcelerator.titanium.proxy.TiViewProxy;
import org.appcelerator.titanium.view.TiUIView;
import org.json.JSONException;
import org.json.JSONObject;

@Kroll.proxy(creatableInModule=AndroidTimerModuleModule.class)
public class TimerProxy extends TiViewProxy
{
    // Standard Debugging variables
    private static final String LCAT = "TimerProxy";

    private Context mContext;
	private AlarmManager mAlarmManager;
	/**
	 * Request code 0 and a single target make every setTimer reuse the same PendingIntent, so a
	 * new timer replaces the previous alarm instead of adding one.
	 */
	private PendingIntent mAlarmIntent;


    private class ProxyView extends TiUIView
    {
        public ProxyView(TiViewProxy proxy)
        {
            super(proxy);
        }

        @Override
        public void processProperties(KrollDict d)
        {
            super.processProperties(d);
        }
    }

    public TimerProxy()
    {
        super();
		mContext = TiApplication.getAppCurrentActivity().getBaseContext();
        mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
    }

    @Override
    public TiUIView createView(Activity activity) {
        TiUIView view = new ProxyView(this);
        view.getLayoutParams().autoFillsHeight = true;
        view.getLayoutParams().autoFillsWidth = true;
        return view;
    }

    @Override
    public void handleCreationDict(KrollDict options)
    {
        super.handleCreationDict(options);

        if (options.containsKey("message")) {
            Log.d(LCAT, "example created with message: " + options.get("message"));
        }
    }

	@Kroll.method
	public void doGC() {
        Log.d(LCAT, "--------------------------------------Garbage CoLLected!!!!!!-----------------------------------------------");
		// System.gc only requests a collection.
		System.gc();
	}

    @Kroll.method
	public void setTimer(String json) {
        try {
            // alertTime is in epoch milliseconds, so the current time plus 60000 rings in a
            // minute; a missing or mistyped key throws JSONException and nothing is scheduled.
            JSONObject jsonObj = new JSONObject(json);
            
			Intent intent = new Intent(mContext, TimerReceiver.class);

			intent.putExtra(TimerKey.alertTitle, jsonObj.getString(TimerKey.alertTitle));
			intent.putExtra(TimerKey.alertBody, jsonObj.getString(TimerKey.alertBody));
			intent.putExtra(TimerKey.alertAction, jsonObj.getString(TimerKey.alertAction));
			intent.putExtra(TimerKey.sound, jsonObj.getString(TimerKey.sound));

			// FLAG_UPDATE_CURRENT swaps the new extras into an existing PendingIntent.
			mAlarmIntent = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			// From KitKat on, set may be deferred and batched, so setExact keeps the requested
			// time.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	            mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, jsonObj.getLong(TimerKey.alertTime), mAlarmIntent);
			}
			else {
	            mAlarmManager.set(AlarmManager.RTC_WAKEUP, jsonObj.getLong(TimerKey.alertTime), mAlarmIntent);
			}
        }
        catch (JSONException e) {
            e.printStackTrace();
            Log.d(LCAT, "Error : " + e.getMessage());
        }
	}

    @Kroll.method
	public void stopTimer() {
		// PendingIntent matching ignores extras, so an intent rebuilt here still matches one set
		// earlier and cancel removes it.
		if (mAlarmIntent == null) {
			Intent intent = new Intent(mContext, TimerReceiver.class);
			mAlarmIntent= PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		mAlarmManager.cancel(mAlarmIntent);
	}
}
