package jp.quatenex.line.tools;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * The camera device's part, which Robolectric's ShadowCamera leaves out: the device's parameters,
 * the camera that the app opened last, and a real JPEG handed over by takePicture.
 */
@Implements(Camera.class)
public class DeviceCamera extends ShadowCamera {
	public static Camera opened;
	public static byte[] jpeg = new byte[0];

	@RealObject
	private Camera realCamera;

	/** A camera with the given facing whose driver lists the parameters ("key=value;..."). */
	public static void add(int id, int facing, String parameters) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		ShadowCamera.addCameraInfo(id, info);
		Camera camera = Camera.open(id);
		Camera.Parameters params = camera.getParameters();
		for (String pair : parameters.split(";")) {
			String[] keyValue = pair.split("=", 2);
			params.set(keyValue[0], keyValue[1]);
		}
		camera.release();
		opened = null;
	}

	public static void reset() {
		ShadowCamera.clearCameraInfo();
		opened = null;
		jpeg = new byte[0];
	}

	@Implementation
	protected static Camera open() {
		return open(0);
	}

	@Implementation
	protected static Camera open(int cameraId) {
		opened = ShadowCamera.open(cameraId);
		return opened;
	}

	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpegCallback) {
		jpegCallback.onPictureTaken(jpeg, realCamera);
	}
}
