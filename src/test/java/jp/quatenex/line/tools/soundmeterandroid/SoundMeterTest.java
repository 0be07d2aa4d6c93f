/*
 * Drives SoundmeterandroidModule through prepare, start, stop and release on Robolectric, with the
 * Microphone shadow in place of every MediaRecorder the module makes. The shadow's static fields
 * carry data between test and module: the test sets level and unwritable, and start stores the
 * recorder just begun so the test can read its shadow state. Because level and recorder are
 * static, a value left by one test is still there in the next, and only unwritable is reset before
 * each test. The last test checks the layout property of ExampleProxy instead.
 */
package jp.quatenex.line.tools.soundmeterandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaRecorder;

import java.io.IOException;

import jp.quatenex.linetools.LinetoolsActivity;

import org.appcelerator.titanium.view.TiCompositeLayout;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaRecorder;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SoundMeterTest.Microphone.class)
public class SoundMeterTest {
	/**
	 * The microphone's part: the loudest level heard, and the recorder that hears it. As on a
	 * device, only a set-up recorder prepares, only a recording one stops, and an output that
	 * can't be written fails prepare.
	 */
	@Implements(MediaRecorder.class)
	public static class Microphone extends ShadowMediaRecorder {
		/**
		 * Returned by every getMaxAmplitude call, whatever state the recorder is in.
		 */
		static int level;
		/**
		 * Replaced on each start, so it points at the most recently started recorder, which may
		 * already be released.
		 */
		static MediaRecorder recorder;
		/**
		 * When true, prepare fails before the state check is reached.
		 */
		static boolean unwritable;

		@RealObject
		private MediaRecorder realRecorder;

		@Implementation
		protected void prepare() {
			if (unwritable) {
				// Typing T as RuntimeException lets the checked IOException leave a method that
				// declares none.
				Microphone.<RuntimeException>raise(new IOException("unwritable output"));
			}
			if (getState() != STATE_DATA_SOURCE_CONFIGURED) {
				throw new IllegalStateException();
			}
			super.prepare();
		}

		/** Throws the IOException that MediaRecorder.prepare declares, which this shadow can't. */
		@SuppressWarnings("unchecked")
		private static <T extends Throwable> void raise(Throwable e) throws T {
			throw (T) e;
		}

		@Implementation
		protected void stop() {
			if (getState() != STATE_RECORDING) {
				throw new IllegalStateException();
			}
			super.stop();
		}

		@Implementation
		protected void start() {
			super.start();
			// Stored only after super.start succeeds; the first test relies on a new instance here
			// after release to show the module built a fresh recorder.
			recorder = realRecorder;
		}

		@Implementation
		protected int getMaxAmplitude() {
			return level;
		}
	}

	@Before
	public void openApp() {
		Robolectric.buildActivity(LinetoolsActivity.class).setup();
		Microphone.unwritable = false;
	}

	@Test
	public void meterReadsTheMicrophoneLevel() {
		SoundmeterandroidModule meter = new SoundmeterandroidModule();
		meter.prepare();
		meter.start();
		MediaRecorder recorder = Microphone.recorder;
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());

		Microphone.level = 16384;
		assertEquals(0.5, meter.getAmplitude(), 0.001);
		Microphone.level = 32767;
		// The two expected readings fit an average that starts at 0 and moves 5% of the way toward
		// a full-scale reading each call: 0 + 0.05·(1 − 0) = 0.05, then 0.05 + 0.05·(1 − 0.05) =
		// 0.0975.
		assertEquals(0.05, meter.getAmplitudeEMA(), 1e-9);
		assertEquals(0.0975, meter.getAmplitudeEMA(), 1e-9);

		meter.stop();
		meter.release();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
		// Once released, the meter is expected to answer 0.
		assertEquals(0, meter.getAmplitude(), 0);

		meter.prepare();
		meter.start();
		assertNotSame(recorder, Microphone.recorder);
		// The average starts again from 0 on the new recording, so the first reading is 0.05 once
		// more.
		assertEquals(0.05, meter.getAmplitudeEMA(), 1e-9);
		meter.release();
	}

	@Test
	public void meterRecordsAgainAfterStopAndNotAfterAFailedStart() {
		SoundmeterandroidModule meter = new SoundmeterandroidModule();
		meter.prepare();
		meter.start();
		meter.stop();
		meter.prepare();
		meter.start();
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(Microphone.recorder).getState());
		meter.stop();

		Microphone.unwritable = true;
		// From here prepare throws IOException inside the module; the test expects neither it nor
		// the following start and stop to escape, and the meter to read 0.
		meter.prepare();
		meter.start();
		meter.stop();
		assertEquals(0, meter.getAmplitude(), 0);
	}

	@Test
	public void exampleViewTakesItsLayoutFromTheProperty() {
		ExampleProxy horizontal = new ExampleProxy();
		horizontal.setProperty("layout", "horizontal");
		ExampleProxy other = new ExampleProxy();
		other.setProperty("layout", "Vertical");

		assertEquals(TiCompositeLayout.LayoutArrangement.HORIZONTAL, ((TiCompositeLayout) horizontal.getOrCreateView().getNativeView()).getArrangement());
		assertEquals(TiCompositeLayout.LayoutArrangement.DEFAULT, ((TiCompositeLayout) other.getOrCreateView().getNativeView()).getArrangement());
	}
}
