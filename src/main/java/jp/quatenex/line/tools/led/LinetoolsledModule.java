/*
 * Drives the device flash as a torch through the legacy Camera API. createCamera opens the camera,
 * picks the on mode, and binds and starts a preview on the given SurfaceView; turnOnLed and
 * turnOffLed then set that flash mode and record "on" or "off". sleepModeOff holds a screen wake
 * lock until sleepModeOn, releaseLed or onStop runs, and the last two also close the camera.
 */
package jp.quatenex.line.tools.led;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.PowerManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.kroll.common.TiConfig;
import org.appcelerator.titanium.TiApplication;

public class LinetoolsledModule extends KrollModule implements SurfaceHolder.Callback{

	private static final String LCAT = "LinetoolsledModule";
	private static final boolean DBG = TiConfig.LOGD;
	private static final int SDKVERSION = Build.VERSION.SDK_INT;

	/**
	 * Null means no camera is open; the LED switches and surface callbacks then return early.
	 */
	private Camera camera = null;
	private PowerManager.WakeLock wakeLock = null;
	/**
	 * Records only what this class or setLightStatus last wrote; nothing reads it back from the
	 * camera.
	 */
	String lightStatus = "off";
	
	private SurfaceView preview = null;
	private SurfaceHolder mHolder = null;
	private String ledOnMode = null;

	@Override
	public void onStart(Activity activity) {
		super.onStart(activity);
	}

	/**
	 * Frees the wake lock and camera when the activity stops; unlike releaseLed, the preview is
	 * not stopped first.
	 */
	@Override
	public void onStop(Activity activity) {
		super.onStop(activity);
		if (wakeLock != null) {
			if (wakeLock.isHeld()) {
				wakeLock.release();
			}
			wakeLock = null;
		}

		if (camera != null) {
			camera.release();
			camera = null;
		}
	}
	
	public void createCamera(SurfaceView preview){
		this.preview = preview;
		
		// Reuses an open camera, so a second createCamera call does not try to open it again.
		if( camera == null) {
			camera = Camera.open();
        }
		ledOnMode = getFlashOnParam(camera.getParameters());
		
		mHolder = this.preview.getHolder();
		mHolder.addCallback(this);
		// Push-buffers type is what older Android versions require for a camera preview surface.
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		try {
			camera.setPreviewDisplay(mHolder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		camera.startPreview();
	}
	
	

	public static void onAppCreate(TiApplication app) {
		Log.d(LCAT, "inside onAppCreate");
	}

	public void turnOnLed() {
		// Nothing to light without an open camera (dummy mode, or after releaseLed or onStop).
		if (camera == null) return;
		Camera.Parameters p = camera.getParameters();
		p.setFlashMode(ledOnMode);
		camera.setParameters(p);
		lightStatus = "on";
		
	}
	
	/**
	 * Returns FLASH_MODE_TORCH only if the camera lists it and SDK_INT exceeds Gingerbread, else
	 * FLASH_MODE_ON; for example, on SDK 9 or with a null list the result is ON.
	 */
	private String getFlashOnParam(Camera.Parameters p) {
		String mode = Camera.Parameters.FLASH_MODE_ON;
		List<String> ledModes = p.getSupportedFlashModes();
		
		if(ledModes != null){
			for(Iterator<String> iter = ledModes.iterator(); iter.hasNext();) {
				String checkMode = iter.next(); 
				if(SDKVERSION > Build.VERSION_CODES.GINGERBREAD && checkMode.equals(Camera.Parameters.FLASH_MODE_TORCH)){
					mode = Camera.Parameters.FLASH_MODE_TORCH;
					break;
				}
			}
		}
		return mode;
	}

	public void turnOffLed() {
		if (camera == null) return;
		Camera.Parameters p = camera.getParameters();
		p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		camera.setParameters(p);
		lightStatus = "off";
	}
	
	/**
	 * Afterwards the LED switches do nothing until createCamera opens the camera again.
	 */
	public void releaseLed() {
		if( wakeLock != null ) {
			if (wakeLock.isHeld()) {
				wakeLock.release();
			}
			wakeLock = null;
		}
		if( camera != null ) {
			camera.stopPreview(); // プレビュー停止・解放
			camera.release();
			camera = null;
			System.out.println("::::::::::::::::::: END LED ::::::::::::::::::");
		}	
	}
	
	public boolean ledExist() {
		// Checks only the declared flash feature; no camera needs to be open.
		Context context = TiApplication.getInstance().getBaseContext();
		return context.getPackageManager()
				.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
	}
	
	public String getLightStatus() {
		return this.lightStatus;
	}

	public void setLightStatus(String lightStatus) {
		this.lightStatus = lightStatus;
	}

	public void sleepModeOff() {
		// Created once and reused until releaseLed or onStop clears the field.
		if (wakeLock == null){
			TiApplication app = TiApplication.getInstance();
			Activity tiActivity = app.getAppCurrentActivity();
			PowerManager mPM = (PowerManager) tiActivity
					.getSystemService(Context.POWER_SERVICE);
			wakeLock = mPM.newWakeLock(
					PowerManager.FULL_WAKE_LOCK, getClass().getName());
			// One sleepModeOn releases it however often sleepModeOff ran.
			wakeLock.setReferenceCounted(false);
		}

		if (wakeLock != null) {
			wakeLock.acquire();
		}
	}

	public void sleepModeOn() {
		// Leaves the field set, so the next sleepModeOff acquires the same lock.
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}
	
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	/**
	 * Keeps the newest holder and rebinds the preview to the surface that now exists, if the
	 * camera is still open.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		mHolder = holder;
		if (camera == null) return;
		try {
			camera.setPreviewDisplay(mHolder);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only stops the preview; the camera stays open until releaseLed or onStop.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			camera.stopPreview();
		}
	}
	
}
