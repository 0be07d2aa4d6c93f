package jp.quatenex.line.tools.camera;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.annotations.Kroll;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.kroll.common.TiConfig;
import org.appcelerator.titanium.TiApplication;

@Kroll.module
public class LinetoolscameraAndroidModule extends KrollModule implements SurfaceHolder.Callback {
	// Standard Debugging variables
	private static final String LCAT = "LinetoolscameraAndroidModule";
	private static final boolean DBG = TiConfig.LOGD;
	// current android version
	private static final int SDKVERSION = Build.VERSION.SDK_INT;
	// surface view for preview
	public static SurfaceView preview = null;
	// callback for surface
	public static SurfaceHolder mHolder = null;
	// current system sensor service
	private static SensorManager sensorService;
	/**
	 * Cached accelerometer. A non-null value also marks the listener as registered, and stopSensor
	 * relies on that.
	 */
	private Sensor sensor;
	// camera
	private Camera camera = null;
	// camera Proxy
	private ViewProxy mParent = null;
	// photo file path
	private String pathName = null;
	// camera position (front/back)
	public String cameraPosition = null;
	// flash mode
	public String flashMode = null;
	// freeze flag: true until the preview runs and again once it is stopped
	public Boolean isFreeze = true;
	// flash on/off flag
	public Boolean isFlashOn = false;
	// focus status flag
	public Boolean onFocus = false;
	// debug mode flag
	public Boolean debugMode = true;
	// camera size
	public int cameraWidth = 0;
	public int cameraHeight = 0;
	// display size
	public int previewWidth = 0;
	public int previewHeight = 0;
	// preview size tolerance
	private int previewTolerance = 15;
	// last sensor value
	private float mLastSensorX = 0;
	private float mLastSensorY = 0;
	private float mLastSensorZ = 0;
	// set parent proxy
	public void setParent(ViewProxy parent) {
		mParent = parent;
	}

	/**
	 * Portrait is forced because the preview and saved pictures are both turned a fixed 90
	 * degrees.
	 */
	@Override
	public void onStart(Activity activity) {
        // restrict to portrait only
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onStart(activity);
	}

	/**
	 * Releases the camera while the app is stopped. startPreview reopens it.
	 */
	@Override
    // close the camera if it was opened
	public void onStop(Activity activity) {
		super.onStop(activity);
		if(camera!=null){
			stopSensor();
			camera.release();
			camera = null;
			isFreeze = true;
		}
	}

    // toggle freeze/resume preview
	@Kroll.method
	public void toggleFreeze() {
		// Freezing releases the camera entirely in stopPreview, so resuming goes through a full
		// reopen in startPreview.
		if (isFreeze)
			startPreview();
		else
			stopPreview();
	}

    // trigger auto focus
	@Kroll.method
	public void setFocus(){
		// onFocus blocks overlapping autoFocus requests. The focus callback clears it whether
		// focus succeeded or not.
		if(!onFocus){
			onFocus = true;
			camera.autoFocus(onFocusCallback);
		}
	}

    // log service
	private void printLog(String log) {
		if (debugMode) {
			Log.d("LinetoolscameraAndroidModule", log);
		}
	}

    // set preview surface view
	@Kroll.method
	public void setPreview(SurfaceView previewView) {
		preview = previewView;
	}

    // get camera position
	@Kroll.method
	public String getCamera() {
		return cameraPosition;
	}

    // set camera position (front/back)
	@Kroll.method
	public void setCamera(String facing) {
		cameraPosition = facing;
	}

	// Log Msg
    @Kroll.method
	public void logMsg(String msg) {
    	if(debugMode){
    	}
    }


	// app started
	@Kroll.onAppCreate
	public static void onAppCreate(TiApplication app) {
    }

	// Definition of focus callback
	private Camera.AutoFocusCallback onFocusCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
					// Cleared first so the next shake can request focus even after a failed
					// attempt.
					onFocus = false;
					if (success) {
						printLog("focus success");
					}else {
						printLog("focus failed");
					}
			}
	};

	// start preview...
	@Kroll.method
    public void startPreview() {
				printLog("StartPreview");
				// Runs only when isFreeze is true (never started or stopped), and a position has
				// been set. Calling it while the preview runs does nothing.
				if(!((isFreeze != null) && !isFreeze) && (cameraPosition != null)){
		openCamera(cameraPosition);
		if (camera == null) return;
    	// The callback is added so surfaceCreated can attach the camera again when the surface is
    	// recreated.
    	mHolder = preview.getHolder();
    	mHolder.addCallback(this);
    	mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    	try {
			camera.setPreviewDisplay(mHolder);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// set camera orientation (degree)
			camera.setDisplayOrientation(90);
			// get camera param
			Parameters param = camera.getParameters();
			List<Size> sizes = param.getSupportedPreviewSizes();// Supported preview size by this terminal
			List<Size> picSizes = param.getSupportedPictureSizes();// Supported picture size by this terminal
			printLog("SupportedPreviewSizes");
			for(int i = 0; i< sizes.size(); i++) {
				printLog(sizes.get(i).width + "x" + sizes.get(i).height);
			}
			// previewWidth/previewHeight are in portrait screen terms. getOptimalPreviewSize
			// compares them against the swapped landscape sensor sizes.
			int[] bestRes = getOptimalPreviewSize(previewWidth, previewHeight, param, sizes, cameraPosition);// Optimal Camera Preview
			double previewRatio = (double)bestRes[0] / bestRes[1];
			printLog("BestPreviewSize");
			printLog(bestRes[0] + "x" + bestRes[1] + " / " + Double.toString(previewRatio));
			printLog("SupportedPictureSizes");
			// try to get picture size in same ratio; {0,0} means no picture size matched yet.
			int[] picRes = getPicSize(previewRatio, bestRes[0], picSizes);
			// fallback: largest picture size below 1.8x preview width
			if (picRes[0] == 0) {
				for(int i = 0; i< picSizes.size(); i++) {
					double picRatio = picSizes.get(i).width / picSizes.get(i).height;
					printLog("previewRatio: " + previewRatio);
					printLog("picRatio: " + picRatio);
					printLog(picSizes.get(i).width + "x" + picSizes.get(i).height);
					// if pic size is bigger than current and smaller than preview*1.8
					if (picSizes.get(i).width < (bestRes[0] * 1.8) && picSizes.get(i).width > picRes[0]) {
						picRes[0] = picSizes.get(i).width;
						picRes[1] = picSizes.get(i).height;
					}
				}
			}
			printLog("BestPicSize is : "+picRes[0]+"x"+picRes[1]);
			// set camera preview and picture size
			cameraWidth = bestRes[0];
			cameraHeight = bestRes[1];
			// log supported focus modes
			List<String> focus = param.getSupportedFocusModes();
			for(int i = 0; i< focus.size(); i++) {
				printLog("Supported Focus Mode: "+focus.get(i));
			}
			// set camera preview and picture size
			if(bestRes!=null){
				// Parameters are applied before startPreview so the preview starts at the chosen
				// size.
				param.setPreviewSize(bestRes[0], bestRes[1]);
				param.setPictureSize(picRes[0], picRes[1]);
				camera.setParameters(param);
			}
			printLog("this focus mode is :" + param.getFocusMode() );
			// start preview
			camera.startPreview();
			// Marks the preview as running. startPreview returns early until stopPreview sets this
			// back to true.
			isFreeze = false;
			mParent.onCameraOpen(false);
			// set auto focus for rear camera
			if(cameraPosition.equals("back")){
				// The shake-to-focus listener runs only for the rear camera.
				startSensor();
			}
			
		}
		}
		/**
		 * Picks the widest picture size whose aspect ratio, rounded to one decimal, equals the
		 * preview's and whose width is under 1.8x the preview width. Example: 1280x720 rounds to
		 * 1.8; 1920x1080 also rounds to 1.8, and 1920 < 2304, so it is chosen. Returns {0,0} when
		 * nothing matches.
		 */
		private int[] getPicSize(double ratio, int previewWidth, List<Camera.Size> picList) {
			int[] resultRes = {0,0};
			ratio = Math.round(ratio*10)/10.0;
			double picRatio = 0;
			for(int i = 0; i< picList.size(); i++) {
				picRatio = (double)picList.get(i).width / picList.get(i).height;
				picRatio = Math.round(picRatio*10)/10.0;
				printLog("getPicSize : ratio1 " + picRatio + " / " + ratio);
				if (picRatio == ratio) {
					if (picList.get(i).width < (previewWidth * 1.8) && picList.get(i).width > resultRes[0]) {
						resultRes[0] = picList.get(i).width;
						resultRes[1] = picList.get(i).height;
					}
				}
			}
			return resultRes;
		}
		
	// open camera according to terminal and camera position
	private void openCamera(String cameraPosition) {
		// Does nothing when a camera is already open. If opening fails, camera stays null and only
		// a log line is written.
		if(camera == null) {
			// Below API 10 only the default camera is opened, and only for "back". A "front"
			// request leaves camera null.
			if (SDKVERSION < Build.VERSION_CODES.GINGERBREAD_MR1) {
				printLog("open camera sdk lower than 10");
				if(cameraPosition.equals("back")){
					
					try{
						camera = Camera.open();
					}catch (Exception e){
						printLog("open camera failed");
					}
					
				}
		}else {
				printLog("open camera sdk 10 or more");
				Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
				int cameraCount = Camera.getNumberOfCameras();
				// Defaults to CAMERA_FACING_BACK, so any position other than "front" selects a
				// rear-facing camera.
				int cameraPos = CameraInfo.CAMERA_FACING_BACK;
	 
				if(cameraPosition.equals("front")){
					cameraPos = CameraInfo.CAMERA_FACING_FRONT;
				}
				for ( int camIdx = 0; camIdx < cameraCount; camIdx++ ) {
					Camera.getCameraInfo( camIdx, cameraInfo );
					if ( cameraInfo.facing == cameraPos) {
						try{
							camera = Camera.open( camIdx );
							break;
						}catch (Exception e){
							printLog("open camera failed");
						}
						
					}
				}
		}
		}
	}
	

	// Decide if the terminal have a camera by checking the hardware
	private boolean checkCamera() {
		if (mContext.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA)) {
				return true;
		} else {
				return false;
		}
	}

	@Kroll.method
	public int getNumberOfCamera() {
		printLog("android version is : "+SDKVERSION);
		printLog("android 10 ? : "+(SDKVERSION < Build.VERSION_CODES.GINGERBREAD_MR1));
		// Below API 10 the count is only 0 or 1, taken from the camera feature flag.
		int num = 1;
		if (SDKVERSION < Build.VERSION_CODES.GINGERBREAD_MR1) {
			if (!checkCamera()) {
				num = 0;
			}
		}else {
			num = Camera.getNumberOfCameras();
		}
		return num;
	}
	
	// decide if there is a camera in the camera position
	private boolean hasCamera(String cameraPosition) {
		// Positions other than "front" and "back" yield false.
		boolean bHasCamera = false;
		if (SDKVERSION < Build.VERSION_CODES.GINGERBREAD_MR1) {
			if (cameraPosition.equals("back")) {
				if (checkCamera()) {
					bHasCamera = true;
				}
			}
		}else {
			CameraInfo ci = new CameraInfo();
	    	for (int i = 0; i < Camera.getNumberOfCameras(); i++) { 

		    	Camera.getCameraInfo(i, ci);
		    	if (cameraPosition.equals("front")) {
		    		// front
		    		if (ci.facing == CameraInfo.CAMERA_FACING_FRONT) {
		    			bHasCamera = true;
					}
				}else if (cameraPosition.equals("back")) {
					// rear
		    		if (ci.facing == CameraInfo.CAMERA_FACING_BACK) {
		    			bHasCamera = true;
					}
				}
	    	}
		}
		return bHasCamera;
	}

	@Kroll.method
	public boolean hasFrontCamera() {
		return hasCamera("front");
	}
	@Kroll.method
	public boolean hasBackCamera() {
		return hasCamera("back");
	}
	
	@Kroll.method
	public void recoverCamera() {
		// Full release and reopen. stopPreview leaves isFreeze true, so startPreview does not
		// return early.
		stopPreview();
		startPreview();
	}

	// decide if the camera supports zoom with at least 12 steps
	@Kroll.method
	public boolean isSupportZoom() {

		// Asks the preview's camera while it is open, else opens the default camera and releases
		// it before returning. A max zoom under 12 counts as unsupported.
		Camera testCamera = (camera != null) ? camera : Camera.open();
		Parameters param = testCamera.getParameters();
		boolean result = param.isZoomSupported();
		printLog("maxZoom is : "+param.getMaxZoom());

		if( (result) && (param.getMaxZoom() < 12) ){
			result = false;
		}

		if (testCamera != camera) testCamera.release();

		return result;

	}

	// decide if the camera of the terminal supports changeWhiteBalance (exposure compensation)
	@Kroll.method
	public boolean isSupportWb() {
		// The test is the exposure compensation range; a max of 0 means none. White balance modes
		// are only logged.
		Camera testCamera = Camera.open();
		Parameters param = null;
		int result = 0;
		if(testCamera != null){
			param = testCamera.getParameters();
			result = param.getMaxExposureCompensation();
		}
		if (testCamera == null) return false;
		List<String> wbValue = param.getSupportedWhiteBalance();
		
		for(int i=0; i<wbValue.size(); i++){
			printLog( wbValue.get(i) );
		}
		testCamera.release();
		
		return (result != 0);
	}

	// decide if the camera of the terminal support flash
	@Kroll.method
	public boolean isSupportFlash() {
		boolean isSupportFlash = mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
		return isSupportFlash;
	}

	// Change exposure compensation (input 0 to 1, translate to real value)
	@Kroll.method
	public void changeWhiteBalance(String value) {
		// Skipped while frozen because the camera has been released.
		if(!(isFreeze)){
			Parameters param = camera.getParameters();
			int minWb = param.getMinExposureCompensation();
			int maxWb = param.getMaxExposureCompensation();
			// Maps 0..1 linearly onto min..max, truncated toward zero. Example: range -12..12 with
			// input 0.3 gives -4.8, set as -4.
			int setWb = (int) ((Float.parseFloat(value) * (maxWb - minWb)) + minWb);
			printLog("inputValue Exposure" + value);
			printLog("min Exposure" + minWb);
			printLog("max Exposure" + maxWb);
			printLog("current Exposure" + setWb);
			param.setExposureCompensation(setWb);
			camera.setParameters(param);
		}
	}
	// Change Zoom (input 0 to 1, translate to real value)
	@Kroll.method
	public void changeZoom(String value) {
		// Skipped while frozen because the camera has been released.
		if (isFreeze) return;
		Parameters param = camera.getParameters();
		int minZoom, maxZoom, setZoom;
		float zoomfloat;
		// zoom support check
		if (param.isZoomSupported()) {
			minZoom = 0;
			maxZoom = param.getMaxZoom();
			// Example: max zoom 30 with input 0.3 gives 9. Snapping below gives floor(3.6)*2.5 =
			// 7.5, cast to 7.
			setZoom = (int) (Float.parseFloat(value) * (maxZoom - minZoom) + minZoom);

			zoomfloat = Float.parseFloat(value) * (maxZoom - minZoom) + minZoom;

			// snap zoom value down to steps of 2.5
			setZoom = (int) (Math.floor(setZoom / 2.5) * 2.5);

			printLog("zoom input Value : " + value);
			printLog("computed zoom value"+zoomfloat);
			printLog("zoomValue : " + setZoom );
			printLog("max zoomValue : " + maxZoom );
			// setParameters runs only when the level changes, so repeated slider values cost
			// nothing.
			if (param.getZoom() != setZoom) {
				
				param.setZoom(setZoom);

				try {
					camera.setParameters(param);
				} catch (Exception e) {
					printLog("error : "+e.getMessage());
				}
			}
		}
	}
	// Turn flash on
	@Kroll.method
	public boolean flashOn(){
		// Returns false and changes nothing when the flash is already on or an autofocus is
		// running.
		boolean result = true;
		if( flashMode == null ) {
			// The mode is chosen once per module and kept across reopened cameras.
			flashMode = this.setFlashMode();
		}
		if (!isFlashOn && !onFocus) {
			Parameters param = camera.getParameters();
			printLog("Current flash mode is :" + flashMode.toString());
			param.setFlashMode( flashMode );
			camera.setParameters(param);
			isFlashOn = true;
		}else {
			result = false;
		}
		return result;
	}
	/**
	 * Prefers torch on API 10+ when it is listed. Otherwise FLASH_MODE_ON is used.
	 */
	private String setFlashMode(){
		Parameters param = camera.getParameters();
		List<String> supportFlashMode = param.getSupportedFlashModes();
		String flashMode = Parameters.FLASH_MODE_ON;
		for(int i=0; supportFlashMode != null && i<supportFlashMode.size(); i++){
			printLog("flash mode support : " + supportFlashMode.get(i).toString() );
			if (SDKVERSION > Build.VERSION_CODES.GINGERBREAD) {
				if( supportFlashMode.get(i).equals( Parameters.FLASH_MODE_TORCH) ) {
					flashMode = Parameters.FLASH_MODE_TORCH;
					break;
				}
			}else {
				// flash always on
				flashMode = Parameters.FLASH_MODE_ON;
			}
		}
		return flashMode;
	}
	// Turn flash off
	@Kroll.method
	public boolean flashOff(){
		boolean changed = false;
		// Returns true only when the flash was on and got switched off. Ignored during autofocus.
		if (isFlashOn && !onFocus) {
			Parameters param = camera.getParameters();
			param.setFlashMode( Parameters.FLASH_MODE_OFF );
			camera.setParameters(param);
			isFlashOn = false;
			changed = true;
		}
		return changed;
	}
	// stop the preview
	@Kroll.method
    public void stopPreview() {
		// The sensor is stopped first so a shake cannot call autoFocus on a camera being released.
		stopSensor();
		printLog("StopPreview");
		if(camera == null) {
			// A closed camera is opened here so the stop and release steps below always have one
			// to act on.
			camera = Camera.open();
		}
		// Flash is turned off while the camera is still held.
		flashOff();
		camera.stopPreview();
		camera.release();
		camera = null;
		// Marks the camera as released. startPreview, changeWhiteBalance, changeZoom and getRes
		// check this flag.
		isFreeze = true;
    }

	@Kroll.method
	public void takePicture() {
		try {
			// Only the JPEG callback is passed. The preview stops after a capture and is restarted
			// at the end of mJpegCallback.
			camera.takePicture(null, null, mJpegCallback);
		}catch (Exception e) {
			printLog("error : " + e.getMessage());
			e.printStackTrace();
		}
    }

	/**
	 * Writes the rotated JPEG, then reports the path to the proxy. Rear pictures get a timestamped
	 * name in external storage and are media-scanned. Front pictures overwrite one fixed file in
	 * the cache directory.
	 */
	private Camera.PictureCallback mJpegCallback = new PictureCallback() {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			printLog("onPictureTaken");
			String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath(); // directory path
			String cachePath = mContext.getCacheDir().getAbsolutePath();
			File fDir = new File(dirPath + "/LINETools"); // Name of Directory

			if(!fDir.isDirectory() ) { // check if folder exists or not
				fDir.mkdirs(); // makedirectory
			}
			int height,width;
			if (cameraPosition.equals("back")) {
				// picture not in cache directory (for scan)
				// picture file name (systemtime)
				pathName = fDir.getAbsolutePath() + "/capture_" + System.currentTimeMillis() + ".jpg";
			}else {
				// picture in cache directory
				fDir = new File(cachePath + "/.LINETools");
				if(!fDir.isDirectory() ) { // check if folder exists or not
					fDir.mkdirs(); // makedirectory
				}
				pathName = fDir.getAbsolutePath() + "/capture_temp.jpg";
			}
			File file = new File(pathName);
			// Any existing file is removed first so no stale data stays under the name.
			if (file.exists()){
				if(file.delete()){
			printLog("file deleted");
			}
			else{
			printLog("failed to delete file");
			}
			}
			try {
				file.createNewFile();
			} catch (IOException e) {
				printLog("failed to create new file");
				e.printStackTrace();
			}
			try {
				Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
				width = bmp.getWidth();
				height = bmp.getHeight();
				printLog("OrgpictureSize:" + width + "x" + height);
				FileOutputStream fout = new FileOutputStream(file);

				Matrix transform = new Matrix();

				// Front images are mirrored horizontally (x negated) before the 90 degree turn, so
				// the saved picture matches the mirrored front preview.
				if (cameraPosition.equals("front")) {
					Matrix mirror = new Matrix();
					float[] mirrorY = { -1, 0, 0, 0, 1, 0, 0, 0, 1};
					mirror.setValues(mirrorY);

					transform.postConcat(mirror);
					transform.postRotate(90);
				}else {
					transform.postRotate(90);
				}
				// The 90 degree turn swaps dimensions: a 1920x1080 capture becomes 1080x1920.
				Bitmap resizedBmp = Bitmap.createBitmap(bmp, 0, 0, width, height, transform, false);
				width = resizedBmp.getWidth();
				height = resizedBmp.getHeight();
				printLog("Resized PictureSize:" + width + "x" + height);
				resizedBmp.compress(Bitmap.CompressFormat.JPEG, 100, fout);
				fout.close();
				// Both bitmaps are recycled to free their pixel memory before the next capture.
				bmp.recycle();
				resizedBmp.recycle();
				transform.reset();
				printLog("file path is :"+pathName);
			} catch (Exception e) {
				// A failure is reported through the same callback, with "failed" and a zero size.
				mParent.onTakePictureSuccess("failed", 0, 0);
				printLog("error : " + e.getMessage());
				camera.startPreview();
				return;
			}
			if (cameraPosition.equals("back")) {
				// Scanning starts in onMediaScannerConnected, and the connection is closed when
				// the scan completes.
				if (mScanConnect.isConnected()) {
					printLog("already connectd media scanner");
				}else {
					printLog("trying to connect media scanner");
					// connect to media scanner
					try {
						mScanConnect.connect();
					} catch (Exception e) {
						printLog("exception is: ");
					}
				}
			}
			printLog("jstest:" + mParent);
			mParent.onTakePictureSuccess(pathName, height, width);
			// restart camera
			camera.startPreview();
		}
	};

	// media scanner for scaning the picture
	private MediaScannerConnection.MediaScannerConnectionClient mScanClient =
		new MediaScannerConnection.MediaScannerConnectionClient() {

			@Override
			public void onMediaScannerConnected() {
				// Reads the pathName field at connect time, so it scans the latest capture.
				mScanConnect.scanFile(pathName, null);
			}


			@Override
			public void onScanCompleted(String path, Uri uri) {
				mScanConnect.disconnect();
			}
		};
	
	// init the scanner(connect and scan the file)
	private MediaScannerConnection mScanConnect = new MediaScannerConnection(
			TiApplication.getAppRootOrCurrentActivity().getApplicationContext(),
			mScanClient);
	/**
	 * Resolved at construction, so an activity must be current when the module is created.
	 */
	private Context mContext = TiApplication.getAppCurrentActivity().getBaseContext();

	// Get current resolution
	@Kroll.method
	public String getRes(String cameraPosition) {
		String s = null;
		// Opens the camera only to query sizes. Below, it is released unless the preview is
		// using it.
		if(camera == null) {
			try {
				printLog("trying to open camera");
				openCamera(cameraPosition);
			}catch(Exception e1) {
				// null is returned when no camera opens.
				return s;
			}
			if(camera == null) return s;
		}

	printLog("before get param"+camera);
		Camera.Parameters param = camera.getParameters();
		printLog("get param");
		List<Camera.Size> sizes = param.getSupportedPreviewSizes();
		printLog("get Size param");
		Display mDisplay = getActivity().getWindowManager().getDefaultDisplay();
		// Uses the full display size, not the preview view size that startPreview uses.
		int[] res = getOptimalPreviewSize(mDisplay.getWidth(), mDisplay.getHeight(), param, sizes, cameraPosition);
	printLog("get optimalPreview");

		if(camera!=null && isFreeze){
			camera.release();
			camera = null;
		}

		s = String.valueOf(res[0]) + "x" + String.valueOf(res[1]);
		return s;
	}

	// get preview size according to terminal
	private int[] getOptimalPreviewSize(int w, int h, Parameters parameters, List<Size> sizes, String cameraPosition) {
		// Returns the largest supported size that fits the view within the tolerance. Only square
		// sizes are allowed for the front camera.
		printLog( "metric resolution" + w + "x" + h);

		int res = 0, resWidth = 0, resHeight = 0, viewRes, currentRes = 0;
   		float ratio = 0;
    	if (cameraPosition.equals("front")) {
    		ratio = 1.0f;
		}
		if (sizes==null) return null;
		// Area limit with 15px of slack per side. Example: a 720x1280 view gives 735*1295 =
		// 951825, so a 1280x720 size (921600) fits.
		viewRes = (w+previewTolerance)*(h+previewTolerance);
		for(int i = 0; i< sizes.size(); i++){
			currentRes = sizes.get(i).height * sizes.get(i).width;
			printLog(viewRes + " " + currentRes );
			if(currentRes <= viewRes){
				printLog("sizes width:"+ sizes.get(i).width + "sizes height:" + sizes.get(i).height );
				if (cameraPosition.equals("front")) {
					// front camera perform according to ratio
					if ((float) sizes.get(i).width / sizes.get(i).height != ratio) {
						continue;
					}
	    		}
				if(currentRes > res){
					// Sensor sizes are landscape, so height is compared with view width and width
					// with view height. Each may exceed the view by up to 14px.
					if( ((w - sizes.get(i).height) > (-previewTolerance)) && ((h - sizes.get(i).width) > (-previewTolerance)) ) {
						res = currentRes;
						resWidth = sizes.get(i).width;
						resHeight = sizes.get(i).height;
					}
				}
			}
		}  
		printLog(String.valueOf(resWidth ) + "x" + String.valueOf(resHeight ));
		int[] resolution = {resWidth,resHeight};
		printLog(String.valueOf(resolution[0] ) + "x" + String.valueOf(resolution[1] ));
		// Returns {0,0} when no size fits, and null only when sizes is null.
		return resolution;
	}
	
	// corresponding sensor listener
	private SensorEventListener mySensorEventListener = new SensorEventListener(){
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
		@Override
		public void onSensorChanged(SensorEvent event) {
			float x, y, z;
			// get current sensor value
			x = event.values[0];
			y = event.values[1];
			z = event.values[2];
			// calculate the shaking value of last time
			float deltaX = Math.abs(mLastSensorX - x);
			float deltaY = Math.abs(mLastSensorY - y);
			float deltaZ = Math.abs(mLastSensorZ - z);
			mLastSensorX = x;
			mLastSensorY = y;
			mLastSensorZ = z;
			// A change above 1.2 m/s² on any axis since the last event counts as a shake and
			// triggers focus.
			float sensorUpperValue = 1.2f;
			// if device shaked, set focus
			if (deltaX > sensorUpperValue || deltaY > sensorUpperValue || deltaZ > sensorUpperValue){
				printLog("accel value is: " + deltaX+" / "+deltaY+" / "+deltaZ);
				setFocus();
			}
		}
		
	};

	private void startSensor() {
		onFocus = false;
		// The service is looked up on every start. Events arrive at the SENSOR_DELAY_UI rate.
		sensorService = (SensorManager)TiApplication.getAppCurrentActivity().getSystemService(Activity.SENSOR_SERVICE);
	    if (sensor == null) {
	      sensor = sensorService.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	    }
	    sensorService.registerListener(mySensorEventListener, sensor, SensorManager.SENSOR_DELAY_UI);
	}

	private void stopSensor() {
		if (sensor != null) {
			// Clearing sensor makes repeated stopSensor calls do nothing.
			sensorService.unregisterListener(mySensorEventListener);
			sensor = null;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		// Reattaches the camera to the recreated surface, if it is open.
		mHolder = holder;
		if (camera == null) return;
		try {
			camera.setPreviewDisplay(mHolder);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The camera is stopped but not released. mParent is cleared, so setParent must be called
		// again before startPreview reports to a proxy.
		if (camera!=null) {
			stopSensor();
			camera.stopPreview();
		}
		mHolder = null;
		mParent = null;
	}

}
