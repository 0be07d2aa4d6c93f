/*
 * Checks the LED module's torch view. Building it opens the back camera and starts preview unless
 * its dummy property is true. turnOnLed picks torch or on from the driver's flash modes, and
 * sleepModeOff and sleepModeOn hold and free a wake lock. releaseLed or stopping the activity
 * frees both camera and lock.
 */
package jp.quatenex.line.tools.led;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.PowerManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import jp.quatenex.line.tools.DeviceCamera;
import jp.quatenex.linetools.LinetoolsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceCamera.class)
public class LedTest {
	private ActivityController<LinetoolsActivity> activity;

	@Before
	public void openApp() {
		// DeviceCamera's static cameras and last opened camera are cleared before each fresh
		// activity.
		DeviceCamera.reset();
		activity = Robolectric.buildActivity(LinetoolsActivity.class).setup();
	}

	/**
	 * The dummy property is set before getOrCreateView, which is where the camera would be opened.
	 */
	private static LedModuleProxy flashlight(Object dummy) {
		LedModuleProxy proxy = new LedModuleProxy();
		proxy.setProperty("dummy", dummy);
		proxy.getOrCreateView();
		return proxy;
	}

	@Test
	public void flashlightTurnsTheTorchOnAndOff() {
		DeviceCamera.add(0, Camera.CameraInfo.CAMERA_FACING_BACK, "flash-mode-values=off,on,torch");
		LedModuleProxy proxy = flashlight(null);
		Camera camera = DeviceCamera.opened;
		assertTrue(shadowOf(camera).isPreviewing());

		// The status string follows the flash mode: torch reads "on", off reads "off".
		proxy.turnOnLed();
		assertEquals("torch", camera.getParameters().getFlashMode());
		assertEquals("on", proxy.getLightStatus());
		proxy.turnOffLed();
		assertEquals("off", camera.getParameters().getFlashMode());
		assertEquals("off", proxy.getLightStatus());

		// Two sleepModeOff calls in a row must leave the latest wake lock held, and one
		// sleepModeOn must free it.
		proxy.sleepModeOff();
		proxy.sleepModeOff();
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		proxy.sleepModeOn();
		assertFalse(lock.isHeld());

		proxy.sleepModeOff();
		// releaseLed frees both the wake lock taken just before and the camera.
		proxy.releaseLed();
		assertFalse(lock.isHeld());
		assertTrue(shadowOf(camera).isReleased());
		// The surface may come back after the camera is gone.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) proxy.getOrCreateView().getNativeView()).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
	}

	@Test
	public void withoutTorchTheFlashIsOn() {
		DeviceCamera.add(0, Camera.CameraInfo.CAMERA_FACING_BACK, "flash-mode-values=off,on");
		// The string "false" does not make a dummy view; with only off and on listed, turnOnLed
		// falls back to "on".
		flashlight("false").turnOnLed();

		assertEquals("on", DeviceCamera.opened.getParameters().getFlashMode());
	}

	@Test
	public void dummyViewOpensNoCamera() {
		DeviceCamera.add(0, Camera.CameraInfo.CAMERA_FACING_BACK, "flash-mode-values=off,on,torch");
		// With dummy true no camera opens, and ledExist then follows only the package manager's
		// FEATURE_CAMERA_FLASH.
		LedModuleProxy proxy = flashlight(true);

		assertNull(DeviceCamera.opened);
		assertFalse(proxy.ledExist());
		shadowOf(activity.get().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		assertTrue(proxy.ledExist());
	}

	@Test
	public void stoppingTheActivityFreesCameraAndLock() {
		DeviceCamera.add(0, Camera.CameraInfo.CAMERA_FACING_BACK, "flash-mode-values=off,on,torch");
		LedModuleProxy proxy = flashlight(null);
		proxy.sleepModeOff();

		// Stopping the activity without releaseLed still frees camera and wake lock.
		activity.pause().stop();

		assertTrue(shadowOf(DeviceCamera.opened).isReleased());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}
