/*
 * Drives the camera view through its ViewProxy inside a Robolectric activity, with DeviceCamera
 * supplying the device's camera driver and MediaProvider the system media provider. Each test
 * first declares a camera with DeviceCamera.add and then builds the view with camera(), which
 * opens the device camera. The tests check the chosen preview and picture sizes and the saved,
 * turned picture. They also check zoom, exposure and flash against the driver's parameters, and
 * that freezing, pausing and shaking free, reopen or refocus the camera.
 */
package jp.quatenex.line.tools.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.quatenex.line.tools.DeviceCamera;
import jp.quatenex.linetools.LinetoolsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.SensorEventBuilder;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceCamera.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest {
	/**
	 * The driver's parameter list shared by most tests, in the "key=value;..." form that
	 * DeviceCamera.add splits; tests derive variants from it with String.replace, so the exact
	 * substrings they replace must stay in it.
	 */
	private static final String CAMERA = "preview-size-values=1920x1080,1280x720,640x480;"
			+ "picture-size-values=2560x1440,1920x1080,1024x768,640x480;focus-mode-values=auto;"
			+ "flash-mode-values=off,on,torch;zoom-supported=true;max-zoom=30;zoom=0;"
			+ "min-exposure-compensation=-12;max-exposure-compensation=12;whitebalance-values=auto,daylight";

	/**
	 * Data of each pictureSuccess event, in arrival order; takePicture reads the newest one.
	 */
	private final List<Map<?, ?>> pictures = new ArrayList<Map<?, ?>>();
	/**
	 * Data of each openCamera event; an empty list means the view never opened a camera.
	 */
	private final List<Object> opens = new ArrayList<Object>();
	private ActivityController<LinetoolsActivity> activity;

	@Before
	public void openApp() {
		// DeviceCamera keeps its cameras, last opened camera and JPEG in static fields, so they
		// are cleared before each test builds a fresh activity.
		DeviceCamera.reset();
		activity = Robolectric.buildActivity(LinetoolsActivity.class).setup();
	}

	/**
	 * Builds a 720x1280 view for the given side with both listeners attached; getOrCreateView is
	 * where the camera gets opened, so any DeviceCamera.add has to come before this call.
	 */
	private ViewProxy camera(String side) {
		ViewProxy proxy = new ViewProxy();
		proxy.setProperty("width", 720);
		proxy.setProperty("height", 1280);
		proxy.setProperty("camera", side);
		proxy.addEventListener("pictureSuccess", data -> pictures.add((Map<?, ?>) data));
		proxy.addEventListener("openCamera", opens::add);
		proxy.getOrCreateView();
		return proxy;
	}

	/** A JPEG of 40x20 pixels: red on the left, blue on the right. */
	private static byte[] jpeg() {
		// Left half (x 0 to 19) red, right half blue, so the red half's position after saving
		// shows whether the picture was turned or mirrored.
		Bitmap picture = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 40; x++) {
			for (int y = 0; y < 20; y++) {
				picture.setPixel(x, y, x < 20 ? 0xffff0000 : 0xff0000ff);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 100 keeps both colours close to pure through JPEG compression.
		picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}

	/** Takes a picture and gives the saved one: its path must be the expected one. */
	private Bitmap takePicture(ViewProxy proxy, String expectedPath) {
		// DeviceCamera's takePicture calls the JPEG callback at once with this array, and the
		// newest event is read right after the call.
		DeviceCamera.jpeg = jpeg();
		proxy.takePicture();
		String path = (String) pictures.get(pictures.size() - 1).get("filePath");
		assertTrue(path, path.matches(expectedPath));
		return BitmapFactory.decodeFile(path.substring("file://".length()));
	}

	/**
	 * Red channel (bits 16 to 23) above 200 and blue channel (low byte) below 60, a margin that
	 * allows for JPEG colour drift; 0xffff0000 passes, 0xff0000ff fails.
	 */
	private static boolean red(int color) {
		return (color >> 16 & 0xff) > 200 && (color & 0xff) < 60;
	}

	/** The system's media provider: notes each file that it is asked to scan. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Copy-on-write so the test can poll the list while a scan request may be added from
		 * another thread.
		 */
		static final List<String> scanned = new CopyOnWriteArrayList<String>();

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// arg is the path of the file to scan, which the back-camera test compares with the
			// saved picture's path.
			scanned.add(arg);
			return new Bundle();
		}

		/**
		 * The remaining methods are bare stubs; the tests rely only on call.
		 */
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	@Test
	public void backCameraSavesTheTurnedPictureUnderLinetools() throws Exception {
		DeviceCamera.add(0, Camera.CameraInfo.CAMERA_FACING_BACK, CAMERA);
		// Registering under MediaStore.AUTHORITY routes the app's media-scan call to
		// MediaProvider; scanned is static, so it is cleared for this test.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		MediaProvider.scanned.clear();
		ViewProxy proxy = camera("back");

		// Building the view must open the camera exactly once.
		assertEquals(1, opens.size());
		Camera.Parameters params = DeviceCamera.opened.getParameters();
		// The 720x1280 view turned on its side is 1280x720, the preview size expected among the
		// three listed.
		assertEquals("1280x720", params.getPreviewSize().width + "x" + params.getPreviewSize().height);
		assertEquals("1920x1080", params.getPictureSize().width + "x" + params.getPictureSize().height);

		String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/LINETools/capture_\\d+\\.jpg";
		// The 40x20 JPEG must come back 20x40, a quarter turn with the red half now on top, so
		// (10, 5) is red and (10, 35) is not.
		Bitmap saved = takePicture(proxy, "file://" + dir);
		assertEquals(20, saved.getWidth());
		assertEquals(40, saved.getHeight());
		assertTrue(red(saved.getPixel(10, 5)));
		assertFalse(red(saved.getPixel(10, 35)));
		// Taking a picture must leave the preview running.
		assertTrue(shadowOf(DeviceCamera.opened).isPreviewing());
		// takePicture does not wait for the scan, so the list is polled up to 100 times at 10 ms,
		// about one second.
		for (int i = 0; i < 100 && MediaProvider.scanned.isEmpty(); i++) {
			Thread.sleep(10);
		}
		assertEquals(List.of(((String) pictures.get(0).get("filePath")).substring("file://".length())), MediaProvider.scanned);

		// Three bytes are no decodable JPEG, so the event must carry "failed" in place of a path.
		DeviceCamera.jpeg = new byte[] {1, 2, 3};
		proxy.takePicture();
		assertEquals("failed", pictures.get(pictures.size() - 1).get("filePath"));
	}

	@Test
	public void frontCameraSavesAMirroredPictureInTheCache() {
		// A front camera with a square size and no flash modes.
		DeviceCamera.add(0, Camera.CameraInfo.CAMERA_FACING_FRONT, CAMERA.replace("1280x720,", "1280x720,720x720,").replace("flash-mode-values=off,on,torch;", ""));
		ViewProxy proxy = camera("front");
		Camera.Size size = DeviceCamera.opened.getParameters().getPreviewSize();
		// The added square 720x720 size is the one expected for the front camera's 720x1280 view.
		assertEquals("720x720", size.width + "x" + size.height);
		// flashOn still answers true though this driver lists no flash modes.
		assertTrue(proxy.flashOn());

		// Front pictures go to a fixed temp file in the cache; the dots are escaped because
		// takePicture matches the path as a regex.
		String path = activity.get().getCacheDir().getAbsolutePath() + "/.LINETools/capture_temp.jpg";
		Bitmap saved = takePicture(proxy, "file://" + path.replace(".", "\\."));
		// Mirrored as well as turned, the red half ends at the bottom: (10, 35) is red, (10, 5) is
		// not.
		assertFalse(red(saved.getPixel(10, 5)));
		assertTrue(red(saved.getPixel(10, 35)));
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void zoomExposureAndFlashFollowTheDevice() {
		DeviceCamera.add(0, Camera.CameraInfo.CAMERA_FACING_BACK, CAMERA);
		ViewProxy proxy = camera("back");
		Camera device = DeviceCamera.opened;

		// Zoom takes a fraction of the range; with max-zoom=30, 0.3 must give step 7 and 1 the
		// full 30.
		proxy.changeZoom(0.3f);
		assertEquals(7, device.getParameters().getZoom());
		proxy.changeZoom(1f);
		assertEquals(30, device.getParameters().getZoom());
		// White balance is driven through exposure compensation in -12..12; 0.3 must give -4.
		proxy.changeWhiteBalance(0.3f);
		assertEquals(-4, device.getParameters().getExposureCompensation());

		// Before the autofocus callback flashOn is refused; the callback, even reporting a failed
		// focus, lets it through and sets torch.
		proxy.setFocus();
		assertFalse(proxy.flashOn());
		shadowOf(device).invokeAutoFocusCallback(false, device);
		assertTrue(proxy.flashOn());
		assertEquals("torch", device.getParameters().getFlashMode());
		// A second flashOn while the torch is already on returns false.
		assertFalse(proxy.flashOn());
		assertTrue(proxy.flashOff());
		assertEquals("off", device.getParameters().getFlashMode());

		assertTrue(proxy.isSupportZoom());
		// A new module reads the device directly; flash support follows the package manager's
		// FEATURE_CAMERA_FLASH, not the driver's flash modes.
		LinetoolscameraAndroidModule module = new LinetoolscameraAndroidModule();
		assertTrue(module.isSupportWb());
		assertFalse(module.isSupportFlash());
		shadowOf(activity.get().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		assertTrue(module.isSupportFlash());
		assertEquals(1, module.getNumberOfCamera());
		assertTrue(module.hasBackCamera());
		assertFalse(module.hasFrontCamera());
		// getRes gives the back camera's preview size as "WxH".
		assertEquals("1280x720", module.getRes("back"));
	}

	@Test
	public void aMissingCameraOpensNothing() {
		DeviceCamera.add(0, Camera.CameraInfo.CAMERA_FACING_BACK, CAMERA);

		// Only a back camera exists, so asking for the front one opens nothing and getRes("front")
		// is null.
		camera("front");
		assertTrue(opens.isEmpty());
		assertNull(new LinetoolscameraAndroidModule().getRes("front"));
	}

	@Test
	public void fewZoomStepsDoNotCountAsZoom() {
		// Only max-zoom changes, from 30 to 11, and that alone turns isSupportZoom false.
		DeviceCamera.add(0, Camera.CameraInfo.CAMERA_FACING_BACK, CAMERA.replace("max-zoom=30", "max-zoom=11"));

		assertFalse(new LinetoolscameraAndroidModule().isSupportZoom());
	}

	@Test
	public void shakingRefocusesAndFreezingFreesTheCamera() {
		DeviceCamera.add(0, Camera.CameraInfo.CAMERA_FACING_BACK, CAMERA);
		SensorManager sensors = (SensorManager) activity.get().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The accelerometer is added before the view is built, and the sensor events below reach
		// the listeners registered after that.
		shadowOf(sensors).addSensor(accelerometer);
		ViewProxy proxy = camera("back");
		Camera device = DeviceCamera.opened;

		// A reading with only x at 0.5 triggers no autofocus, but the following one with y at 1.5
		// does.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {0.5f, 0, 0}).build());
		assertFalse(shadowOf(device).hasRequestedAutoFocus());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {0.5f, 1.5f, 0}).build());
		assertTrue(shadowOf(device).hasRequestedAutoFocus());

		// Freezing must release the camera and unregister every sensor listener.
		proxy.toggleFreeze();
		assertTrue(shadowOf(device).isReleased());
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
		// Zooming while frozen and firing surfaceCreated by hand must not fail with no camera
		// open; the fake holder never calls its callbacks on its own.
		proxy.changeZoom(0.5f);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) proxy.getOrCreateView().getNativeView()).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// Unfreezing opens a new camera and previews; startPreview while already previewing keeps
		// that same camera.
		proxy.toggleFreeze();
		assertNotSame(device, DeviceCamera.opened);
		assertTrue(shadowOf(DeviceCamera.opened).isPreviewing());
		Camera reopened = DeviceCamera.opened;
		proxy.startPreview();
		assertSame(reopened, DeviceCamera.opened);

		// Pausing and stopping frees camera and sensors; after start, startPreview has to open a
		// fresh camera.
		activity.pause().stop();
		assertTrue(shadowOf(DeviceCamera.opened).isReleased());
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
		activity.start();
		proxy.startPreview();
		assertNotSame(reopened, DeviceCamera.opened);
		assertTrue(shadowOf(DeviceCamera.opened).isPreviewing());
	}
}
