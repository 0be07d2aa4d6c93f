/*
 * Checks the timer flow on Robolectric: TimerProxy.setTimer takes a JSON alarm and schedules it
 * with the AlarmManager. Firing that alarm takes a wake lock and starts AlertActivity, whose
 * dialog shows the JSON's texts until its button is pressed. The blinking images are driven by a
 * thread that the test counts by the java.util.Timer naming. The helpers therefore poll with real
 * sleeps between main-looper idles, and they find dialog views by resource name. A
 * LinetoolsActivity is built before each test so the app is running when the alarm shadow is
 * fetched.
 */
package jp.quatenex.line.tools.timeralarm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import jp.quatenex.linetools.LinetoolsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class TimerAlarmTest {
	/**
	 * Template for the JSON that setTimer reads: %s takes the sound path and %d the trigger time
	 * in epoch milliseconds.
	 */
	private static final String ALARM = "{\"alertTitle\":\"Timer\",\"alertBody\":\"Time is up\",\"alertAction\":\"Stop\","
			+ "\"sound\":\"%s\",\"alertTime\":%d}";

	private Application app;
	private ShadowAlarmManager alarms;

	@Before
	public void openApp() {
		Robolectric.buildActivity(LinetoolsActivity.class).setup();
		app = RuntimeEnvironment.getApplication();
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	private static void idle() {
		// Runs the main-looper tasks that are due now, which Robolectric does not run on its own.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private View view(Dialog dialog, String name) {
		// getIdentifier gives 0 for a name the app's resources don't define.
		return dialog.findViewById(app.getResources().getIdentifier(name, "id", app.getPackageName()));
	}

	private static int awaitVisibility(View view, int visibility) throws InterruptedException {
		// Up to 100 rounds of 10 ms, about one second of real time, because the change comes from
		// another thread; the last visibility is returned so a timeout shows as a failed
		// assertion.
		for (int i = 0; i < 100 && view.getVisibility() != visibility; i++) {
			Thread.sleep(10);
			idle();
		}
		return view.getVisibility();
	}

	private static long timerThreads() {
		// java.util.Timer names its threads Timer-0, Timer-1 and so on, so this counts such
		// threads across the whole JVM, not just this app's.
		return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().startsWith("Timer-")).count();
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	@Test
	public void firedTimerShowsTheAlertUntilItsButtonIsPressed() throws Exception {
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		// One minute ahead, so the alarm stays scheduled until the test fires it.
		long at = System.currentTimeMillis() + 60000;
		new TimerProxy().setTimer(String.format(ALARM, "/sound/alarm.mp3", at));

		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(at, alarm.triggerAtTime);
		assertEquals(ShadowAlarmManager.WINDOW_EXACT, alarm.getWindowLengthMs());
		alarms.fireAlarm(alarm);
		idle();

		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(wakeLock.isHeld());
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(AlertActivity.class.getName(), started.getComponent().getClassName());
		ActivityController<AlertActivity> alert = Robolectric.buildActivity(AlertActivity.class, started).setup();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Timer", text(view(dialog, "idTitle")));
		assertEquals("Time is up", text(view(dialog, "idBody")));
		assertEquals("Stop", text(view(dialog, "idButton")));
		// With the ringer set to vibrate, the alert is expected to vibrate for 500 ms.
		assertEquals(500, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

		// The two images take turns, every 300 ms.
		View image1 = view(dialog, "idAniImgView1");
		View image2 = view(dialog, "idAniImgView2");
		assertEquals(View.INVISIBLE, awaitVisibility(image1, View.INVISIBLE));
		assertEquals(View.VISIBLE, image2.getVisibility());
		// image1 must come back with image2 hidden, which shows the two alternate rather than
		// switching once.
		assertEquals(View.VISIBLE, awaitVisibility(image1, View.VISIBLE));
		assertEquals(View.INVISIBLE, image2.getVisibility());

		long blinking = timerThreads();
		view(dialog, "idButton").performClick();
		idle();
		assertFalse(dialog.isShowing());
		// The blink's timer thread ends with the dialog.
		for (int i = 0; i < 100 && timerThreads() == blinking; i++) {
			Thread.sleep(10);
		}
		// Exactly one fewer, so the dialog's dismissal cancels the blink timer while no other
		// Timer thread starts or stops.
		assertEquals(blinking - 1, timerThreads());
		assertTrue(alert.get().isFinishing());
		// Advances the main looper clock by 5 seconds so delayed tasks run; the wake lock must be
		// released within that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertFalse(wakeLock.isHeld());
	}

	@Test
	public void normalRingerPlaysTheSoundFromTheAssetsIfItIsThere() throws Exception {
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		AtomicReference<MediaPlayer> player = new AtomicReference<MediaPlayer>();
		// Captures the MediaPlayer the activity creates, since the test has no other way to reach
		// it.
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player.set(mediaPlayer));
		// Gives every source a 1000 ms length and no preparation delay, so the shadow player can
		// prepare and start at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));

		Robolectric.buildActivity(AlertActivity.class, alert("/appicon.png")).setup();
		idle();
		assertTrue(player.get().isPlaying());
		try (InputStream asset = app.getAssets().open("Resources/appicon.png")) {
			// The sound path /appicon.png is read from the Resources asset folder and copied into
			// the files dir as ALARM.mp3, byte for byte.
			assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(new File(app.getFilesDir(), "ALARM.mp3").toPath()));
		}

		Robolectric.buildActivity(AlertActivity.class, alert("/missing.mp3")).setup();
		// A sound missing from the assets must not keep the dialog from showing.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	private Intent alert(String sound) {
		return new Intent(app, AlertActivity.class).putExtra("alertTitle", "Timer").putExtra("alertBody", "Time is up")
				.putExtra("alertAction", "Stop").putExtra("sound", sound);
	}

	@Test
	public void stopTimerCancelsTheAlarmFromAnyProxy() {
		TimerProxy timer = new TimerProxy();
		timer.setTimer(String.format(ALARM, "/a.mp3", System.currentTimeMillis() + 1000));
		timer.stopTimer();
		assertNull(alarms.peekNextScheduledAlarm());

		timer.setTimer(String.format(ALARM, "/a.mp3", System.currentTimeMillis() + 1000));
		// A fresh proxy cancels the alarm that the first one set, so cancelling doesn't depend on
		// the instance that scheduled it.
		new TimerProxy().stopTimer();
		assertNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void timerWithoutAKeySetsNothing() {
		// JSON lacking some of the template's keys, and text that isn't JSON at all, must both be
		// refused without scheduling and without throwing out of setTimer.
		new TimerProxy().setTimer("{\"alertTitle\":\"Timer\",\"alertTime\":1000}");
		new TimerProxy().setTimer("not json");

		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}
}
