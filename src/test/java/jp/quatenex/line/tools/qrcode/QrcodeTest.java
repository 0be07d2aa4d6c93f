/*
 * Drives the QR scanner view through its ViewProxy, with DeviceCamera supplying the back camera.
 * Live scans are fed as synthetic NV21 preview frames, and decodeQRImage is fed PNG files saved in
 * the cache. Each test declares its cameras before the view is built, since getOrCreateView opens
 * the camera. The tests then follow how preview, release and reopening track the activity's
 * lifecycle, the surface, freezing and autofocus, and check that the flash turns on only after a
 * focus ends.
 */
package jp.quatenex.line.tools.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceCamera.class)
public class QrcodeTest {
	/**
	 * Three preview sizes, autofocus and the full flash modes; for the 480x640 scanner view the
	 * 640x480 size is expected.
	 */
	private static final String BACK_CAMERA = "preview-size-values=1280x720,640x480,320x240;focus-mode-values=auto;flash-mode-values=off,on,torch";

	/**
	 * Text of each onRead event, in order.
	 */
	private final List<Object> reads = new ArrayList<Object>();
	private ActivityController<LinetoolsActivity> controller;
	private LinetoolsActivity activity;

	@Before
	public void openApp() {
		DeviceCamera.reset();
		controller = Robolectric.buildActivity(LinetoolsActivity.class).setup();
		activity = controller.get();
	}

	/**
	 * No view is built here, so callers declare cameras first and then call getOrCreateView, which
	 * opens the camera.
	 */
	private ViewProxy scanner() {
		ViewProxy proxy = new ViewProxy();
		proxy.setProperty("width", 480);
		proxy.setProperty("height", 640);
		proxy.addEventListener("onRead", data -> reads.add(((Map<?, ?>) data).get("text")));
		return proxy;
	}

	/** The NV21 preview frame of a width x height camera showing the matrix (null: nothing). */
	private static byte[] frame(BitMatrix code, int width, int height) {
		// NV21 holds width*height luminance bytes, then half as many chroma bytes; 640x480 gives
		// 460800 bytes, 307200 of them luminance.
		byte[] nv21 = new byte[width * height * 3 / 2];
		for (int i = 0; i < nv21.length; i++) {
			// Byte i of the luminance plane is pixel (i % width, i / width); with width 640, i =
			// 1281 is (1, 2).
			boolean dark = i < width * height && code != null && code.get(i % width, i / width);
			// Dark modules get luminance 16 and the rest 235; 128 in every chroma byte means no
			// colour.
			nv21[i] = (byte) (dark ? 16 : i < width * height ? 235 : 128);
		}
		return nv21;
	}

	@Test
	public void scanReadsTheFirstFrameThatHoldsACode() throws Exception {
		DeviceCamera.add(0, Camera.CameraInfo.CAMERA_FACING_BACK, BACK_CAMERA);
		ViewProxy proxy = scanner();

		assertTrue(proxy.getOrCreateView() instanceof TiUISurfaceView);
		ShadowCamera camera = shadowOf(DeviceCamera.opened);
		Camera.Size size = DeviceCamera.opened.getParameters().getPreviewSize();
		// The 480x640 view turned on its side is 640x480, one of the listed sizes.
		assertEquals(640, size.width);
		assertEquals(480, size.height);
		assertTrue(camera.isPreviewing());

		// A frame without a code only asks for the next one; until it is asked for, frames go
		// nowhere.
		camera.invokePreviewCallback(frame(null, 640, 480));
		// The matrix is encoded at the frame's full 640x480, so each cell maps straight onto one
		// luminance byte.
		byte[] withCode = frame(new QRCodeWriter().encode("line://tools", BarcodeFormat.QR_CODE, 640, 480), 640, 480);
		// Up to 500 passes of 10 ms, each idling the main looper so work posted there can run,
		// then offering the code frame again, until a read is recorded.
		for (int i = 0; i < 500 && reads.isEmpty(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			camera.invokePreviewCallback(withCode);
		}

		// Exactly one read, after which the scan must have stopped the preview and released the
		// camera.
		assertEquals(List.of("line://tools"), reads);
		assertFalse(camera.isPreviewing());
		assertTrue(camera.isReleased());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void decodesAnImageFileOrSaysItFailed() throws Exception {
		ViewProxy proxy = scanner();
		BitMatrix code = new QRCodeWriter().encode("http://example.com/qr", BarcodeFormat.QR_CODE, 400, 400);
		Bitmap image = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		Bitmap blank = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 400; y++) {
			for (int x = 0; x < 400; x++) {
				// Pixel (x, y) copies matrix cell (x, y): black where set, white elsewhere.
				image.setPixel(x, y, code.get(x, y) ? 0xff000000 : 0xffffffff);
				blank.setPixel(x, y, 0xffffffff);
			}
		}

		assertEquals("http://example.com/qr", proxy.decodeQRImage(save(image, "code.png")));
		// A blank image, a file that is not an image and a content URI the test never backs all
		// give "fail to read".
		assertEquals("fail to read", proxy.decodeQRImage(save(blank, "blank.png")));
		File text = new File(activity.getCacheDir(), "note.txt");
		Files.writeString(text.toPath(), "not an image");
		assertEquals("fail to read", proxy.decodeQRImage("file://" + text.getAbsolutePath()));
		assertEquals("fail to read", proxy.decodeQRImage("content://media/external/images/media/1"));
	}

	private String save(Bitmap bitmap, String name) throws Exception {
		File file = new File(activity.getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return "file://" + file.getAbsolutePath();
	}

	@Test
	public void previewStartsWhateverTheViewSize() {
		DeviceCamera.add(0, Camera.CameraInfo.CAMERA_FACING_BACK, BACK_CAMERA);
		ViewProxy small = new ViewProxy();
		// 100x100 is smaller than every listed preview size, yet preview must still start; so must
		// a width given as "100%" with no height.
		small.setProperty("width", 100);
		small.setProperty("height", 100);
		small.getOrCreateView();
		assertTrue(shadowOf(DeviceCamera.opened).isPreviewing());

		ViewProxy relative = new ViewProxy();
		relative.setProperty("width", "100%");
		relative.getOrCreateView();
		assertTrue(shadowOf(DeviceCamera.opened).isPreviewing());
	}

	@Test
	public void previewFollowsTheActivityAndTheSurface() {
		DeviceCamera.add(0, Camera.CameraInfo.CAMERA_FACING_BACK, BACK_CAMERA);
		// Two back cameras are declared, and camera 0 is the one expected to open.
		DeviceCamera.add(1, Camera.CameraInfo.CAMERA_FACING_BACK, BACK_CAMERA);
		ViewProxy unopened = scanner();
		// On a proxy whose view was never built, neither call opens a camera.
		unopened.stopPreview();
		unopened.toggleFreeze();
		assertNull(DeviceCamera.opened);

		ViewProxy proxy = scanner();
		proxy.getOrCreateView();
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		// Stopping releases the camera; after start, startPreview must preview again.
		controller.pause().stop();
		assertTrue(shadowOf(DeviceCamera.opened).isReleased());
		controller.start();
		proxy.startPreview();
		assertTrue(shadowOf(DeviceCamera.opened).isPreviewing());

		// The fake holder does not call its callbacks, so surfaceDestroyed is fired by hand before
		// stopPreview, which must then release the camera.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) proxy.getOrCreateView().getNativeView()).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceDestroyed(holder);
		}
		proxy.stopPreview();
		assertTrue(shadowOf(DeviceCamera.opened).isReleased());

		// Asked for the resolution, the module keeps the camera that its preview uses.
		LinetoolsqrcodeAndroidModule module = new LinetoolsqrcodeAndroidModule();
		module.setPreview(new SurfaceView(activity));
		module.setCamera("back");
		module.setParent(proxy);
		module.startPreview();
		assertTrue(module.getRes("back").matches("\\d+x\\d+"));
		assertFalse(shadowOf(DeviceCamera.opened).isReleased());
		// No front camera is declared, so the front resolution is null.
		assertNull(new LinetoolsqrcodeAndroidModule().getRes("front"));
	}

	@Test
	public void withoutBackCameraShowsADummyView() {
		// Only a front camera exists, so the scanner shows a DummyView and opens nothing.
		DeviceCamera.add(0, Camera.CameraInfo.CAMERA_FACING_FRONT, "focus-mode-values=auto");

		assertTrue(scanner().getOrCreateView() instanceof DummyView);
		assertNull(DeviceCamera.opened);
	}

	@Test
	public void flashWaitsForFocusToEnd() {
		DeviceCamera.add(0, Camera.CameraInfo.CAMERA_FACING_BACK, BACK_CAMERA);
		ViewProxy proxy = scanner();
		List<Object> focuses = new ArrayList<Object>();
		proxy.addEventListener("onFocus", focuses::add);
		proxy.getOrCreateView();
		Camera device = DeviceCamera.opened;

		// A second setFocus while the first focus is still running fires no second onFocus event,
		// and flashOn is refused until focus ends.
		proxy.setFocus();
		proxy.setFocus();
		assertEquals(1, focuses.size());
		assertFalse(proxy.flashOn());

		// Once focus ends, flashOn sets torch; a second flashOn returns false, and flashOff
		// returns true and sets off.
		shadowOf(device).invokeAutoFocusCallback(true, device);
		assertTrue(proxy.flashOn());
		assertEquals("torch", device.getParameters().getFlashMode());
		assertFalse(proxy.flashOn());
		assertTrue(proxy.flashOff());
		assertEquals("off", device.getParameters().getFlashMode());

		// Freezing releases the camera; unfreezing opens one and previews again.
		proxy.toggleFreeze();
		assertTrue(shadowOf(device).isReleased());
		proxy.toggleFreeze();
		assertTrue(shadowOf(DeviceCamera.opened).isPreviewing());
	}
}
