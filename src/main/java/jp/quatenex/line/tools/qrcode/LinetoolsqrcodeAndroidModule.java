/*
 * Drives a camera preview for QR code scanning inside a Titanium module. startPreview opens the
 * camera chosen by cameraPosition, sizes the preview from the configured view dimensions, starts a
 * BarcodereaderModule on it and registers an accelerometer listener that triggers autofocus when
 * the device moves. The isFreeze flag tracks whether a preview is live and guards startPreview,
 * stopPreview and toggleFreeze, while stopPreview and surfaceDestroyed tear down and release the
 * camera. Results and focus or open events go back through the ViewProxy given to setParent, which
 * must be set before a preview starts. Images from a file URI can also be decoded without the
 * camera, and helpers report camera count, sides, flash support and a suggested preview
 * resolution.
 */
package jp.quatenex.line.tools.qrcode;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

import jp.quatenex.lib.barcodereader.BarcodeHandler;
import jp.quatenex.lib.barcodereader.BarcodereaderModule;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.kroll.common.TiConfig;
import org.appcelerator.titanium.TiApplication;

public class LinetoolsqrcodeAndroidModule extends KrollModule implements SurfaceHolder.Callback
{

	// Standard Debugging variables
	private static final String LCAT = "LinetoolsqrcodeAndroidModule";
	private static final boolean DBG = TiConfig.LOGD;
	private static final int SDKVERSION = Build.VERSION.SDK_INT;
	
	//camera object
	private Camera camera=null;
	/**
	 * These three are static, so all instances of the module share one sensor service, preview
	 * view and holder, and the latest setPreview or startPreview call replaces them.
	 */
	private static SensorManager sensorService;
	public static SurfaceView preview=null;
	public static SurfaceHolder mHolder=null;
	/**
	 * Must be non-null whenever a preview starts, focuses or reads a code, since those paths call
	 * it directly; surfaceDestroyed sets it back to null.
	 */
	private ViewProxy mParent = null;
	private Sensor sensor;
	
	//status
	public String cameraPosition= null;
	public String flashMode = null;		//back camera's flashlight
	public Boolean isFreeze=true;	//true until the preview is live, and again once it is stopped
	public Boolean isFlashOn = false;
	/**
	 * Set while an autofocus request is in flight so setFocus sends only one at a time; flash
	 * changes are refused while it is set.
	 */
	public Boolean onFocus=false;
	/**
	 * While true, startPreview returns without opening the camera.
	 */
	public Boolean onDecodeQRCode=false;
	public Boolean onCameraStop= false;
	public Boolean debugMode=true;	//print android's log , for development use.
	public int cameraWidth=0;
	public int cameraHeight=0;
	public int previewWidth=0;		//preview's full width  , for passing argument
	public int previewHeight=0;		//preview's full height ,for passing argument
	/**
	 * Pixels of slack allowed between a camera size and the view size in getOptimalPreviewSize.
	 */
	private int previewTolerance = 15;
	
	public  BarcodereaderModule mBarcode	= null;
	/**
	 * Read when the object is built, so an activity must be current at construction; used only for
	 * package-manager feature checks.
	 */
	private Context mContext				= TiApplication.getAppCurrentActivity().getBaseContext();
	/**
	 * Last accelerometer reading per axis; since these start at zero, the first event of the
	 * object's life sees gravity of about 9.8 on some axis as movement and triggers a focus.
	 */
	private float mLastSensorX				= 0;
	private float mLastSensorY				= 0;
	private float mLastSensorZ				= 0;
	
		
    public void setParent(ViewProxy parent)
    {
        mParent = parent;
    }
    
    @Override     
    public void onStart(Activity activity) {
    	// Locks the activity to portrait, which matches the fixed 90-degree display rotation set
    	// in startPreview.
    	activity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	super.onStart(activity);
    }
    
    @Override
    public void onStop(Activity activity) {
        // Releasing the camera here frees it for other apps while the activity is stopped. A live
        // preview is stopped first, so startPreview can restart it.
        super.onStop(activity);
        stopPreview();
        // stopPreview only acts on a live preview, so any camera still held is released here.
        if(camera != null)
        {
            camera.release();
            camera=null;
        }
    }

	// refocus when the device moves noticeably
	private SensorEventListener mySensorEventListener = new SensorEventListener() {
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {}

		@Override
		public void onSensorChanged(SensorEvent event) {
			// For the accelerometer registered in startSensor, values 0 to 2 are the acceleration
			// along the x, y and z axes.
			float fSensorX = event.values[0];
			float fSensorY = event.values[1];
			float fSensorZ = event.values[2];

			// Change since the previous event per axis, not the absolute acceleration.
			float fAccelX = Math.abs(mLastSensorX - fSensorX);
			float fAccelY = Math.abs(mLastSensorY - fSensorY);
			float fAccelZ = Math.abs(mLastSensorZ - fSensorZ);
			
			mLastSensorX = fSensorX;
			mLastSensorY = fSensorY;
			mLastSensorZ = fSensorZ;
			
			// Any single axis changing by more than 1.2 between consecutive events counts as
			// movement; e.g. y going from 9.6 to 8.1 (change 1.5) requests a focus, while 9.6 to
			// 9.0 does not.
			float fAccelValue = 1.2f;
			if ( fAccelX > fAccelValue 
					|| fAccelY > fAccelValue 
					|| fAccelZ > fAccelValue) 
			{
				printLog("accel value is: " + fAccelX + " / " + fAccelY + " / " + fAccelZ);
				setFocus();
			}
		}
	};
	
	
	private void startSensor() {
		// Clears any focus flag left set, so the first movement after a start can focus again.
		onFocus = false;
		//call register
		sensorService = (SensorManager) TiApplication.getAppCurrentActivity().getSystemService(Context.SENSOR_SERVICE);
		// The sensor is looked up once and kept until stopSensor clears it.
		if (sensor == null) {
			sensor = sensorService.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
		sensorService.registerListener(mySensorEventListener, sensor, SensorManager.SENSOR_DELAY_UI);
	}
	
	private void stopSensor() {
		// A second call does nothing because sensor is cleared here after unregistering.
		if (sensor != null) {
			sensorService.unregisterListener(mySensorEventListener);
			sensor = null;
		}
	}
	
	
	//toggle between frozen and live preview
	public void toggleFreeze() {
		// isFreeze is true both before the first start and after a stop, so this flips between
		// live and stopped.
		if (isFreeze) {
			startPreview();
		} else {
			stopPreview();
		}
	}

	
	private Camera.AutoFocusCallback onFocusCallback = new Camera.AutoFocusCallback() {
		public void onAutoFocus(boolean succ, Camera c) {
			// Clearing the flag lets the next movement request another focus and re-enables flash
			// changes.
			onFocus= false;
			if (succ) {
				printLog("focus success");
			} else {
				printLog("focus failed");
			}
		}
	};

	public void setFocus() {
		// If no camera is open the flag stays set until the autofocus callback or startSensor
		// clears it.
		if (!onFocus) {
			onFocus= true;
			if (camera != null) {
				camera.autoFocus(onFocusCallback);
				// Tells the proxy a focus started, which fires its onFocus event.
				mParent.onFocus();
			}
		}

	}
	
	public void setDecodeMode(boolean mode)
	{
		onDecodeQRCode=mode;
	}
	
	private void printLog(String msg){
		if (debugMode) {Log.d(LCAT, msg);}
	}

	
	
	public void setPreview(SurfaceView aPreview)
	{
		preview = aPreview;
	}
	public String getCamera()
	{
		return cameraPosition;
	}
	
	public void setCamera(String cameraSide)
	{
		cameraPosition=cameraSide;
	}
	
	public static void onAppCreate(TiApplication app)
	{
		// put module init code that needs to run when the application is created
	}

	/**
	 * startPreview : opens the camera and starts the preview
	 */
	public void startPreview() {
		
		printLog("StartPreview " + onDecodeQRCode);
		// Decode mode blocks live scanning, so no camera is opened.
		if (onDecodeQRCode) return;
		// isFreeze false means the preview is already live.
		if (isFreeze != null && !isFreeze) return;
		// A side must be set first; ViewProxy sets it from the camera property, defaulting to
		// back.
		if (cameraPosition== null) return;
		// openCamera leaves camera null when no matching camera opens, in which case nothing below
		// runs.
		openCamera(cameraPosition);
		
		if (camera != null) {
			// Registers this object for surface callbacks so surfaceCreated can attach the camera
			// once the surface exists.
			mHolder = preview.getHolder();
			mHolder.addCallback(this);
			mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			try {
				camera.setPreviewDisplay(mHolder);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// Matching this rotation, getOptimalPreviewSize compares each camera height with the
			// view width and each camera width with the view height.
			camera.setDisplayOrientation(90);
			Camera.Parameters param = camera.getParameters();
			
			List<Camera.Size> sizes = param.getSupportedPreviewSizes();
			List<Camera.Size> picSizes = param.getSupportedPictureSizes();
			//choose previewSize picSize

			printLog("SupportedPreviewSizes");
			for (int i = 0 ; i < sizes.size() ; i ++) {
				printLog(sizes.get(i).width + "x" + sizes.get(i).height);
			}
			
			// Picks the largest supported size near previewWidth x previewHeight, which come from
			// the createView properties.
			int[] iBestSpecs = getOptimalPreviewSize(previewWidth, previewHeight, param, sizes, cameraPosition);
			printLog("BestPreviewSize");
			printLog(iBestSpecs[0] + "x" + iBestSpecs[1]);
			
			int[] BestPicSize = {0, 0};
			// previewRatio and picRatio are only logged; the picture size choice below depends on
			// width alone.
			double previewRatio = (double) iBestSpecs[0] / iBestSpecs[1];
			printLog("SupportedPictureSizes");
			for (int i = 0 ; i < picSizes.size() ; i ++) {
				double picRatio = picSizes.get(i).width / picSizes.get(i).height;
				printLog("previewRatio: " + previewRatio);
				printLog("picRatio: " + picRatio);
				
				// Keeps the widest picture size narrower than 1.5 times the preview width; e.g.
				// preview width 800 gives a limit of 1200, so from 640, 1024 and 1280 it picks
				// 1024. If none qualifies the size stays 0x0.
				if ( picSizes.get(i).width < iBestSpecs[0] * 1.5
						&& picSizes.get(i).width > BestPicSize[0]) {
					BestPicSize[0] = picSizes.get(i).width;
					BestPicSize[1] = picSizes.get(i).height;
				}

			}
			printLog("BestPicSize is : " + BestPicSize[0] + "x" + BestPicSize[1]);
			
			cameraWidth = iBestSpecs[0];
			cameraHeight = iBestSpecs[1];
			List<String> focus = param.getSupportedFocusModes();
			for (int i = 0 ;  i < focus.size(); i++) {
				printLog("Supported Focus Mode: " + focus.get(i));
			}
			
			
			if (iBestSpecs != null) {
				param.setPreviewSize(iBestSpecs[0], iBestSpecs[1]);
				param.setPictureSize(BestPicSize[0], BestPicSize[1]);
				camera.setParameters(param);
			}
			
			
			printLog("this focus mode is :" + param.getFocusMode());
			// Parameters are set before the preview starts, and isFreeze turns false before
			// openQRCodeReader because the reader's success path calls stopPreview, which returns
			// early while frozen.
			camera.startPreview();
			isFreeze=false;
			// Always reports false for supportWb.
			mParent.onCameraOpen(false);
			openQRCodeReader();
			
			startSensor();
		}
	}
	
	private void openQRCodeReader()
	{
		// One reader is kept per camera session; stopPreview and surfaceDestroyed drop it so the
		// next start builds one on the new camera object.
		if (mBarcode == null) {
			mBarcode	= new BarcodereaderModule(camera, new BarcodeHandler() {			
				@Override
				public void onSuccess(String strResult) {
					// Stopping after a read releases the camera and ends scanning until
					// startPreview or toggleFreeze runs again.
					stopPreview();
					mParent.onReadQRCode(strResult);
					printLog("success scan qrcode " + strResult);
				}
				
				@Override
				public void onFail(String strMessage) {
					// A failed attempt is reported as the text fail to read, then scanning resumes
					// on the same reader.
					mParent.onReadQRCode("fail to read");
					printLog("fail to scan qrcode" + strMessage);
					mBarcode.start();
				}
			});
		}
		
		mBarcode.start();
	}
	
	/**
	 * decodeQRImage : image resources from album
	 */
	public String decodeQRImage(String uriString)
	{
		// The bitmap is subsampled toward a height of 500 pixels before decoding.
		Bitmap mBitmap = decodeBitmapFromPath(uriString);
		if (mBitmap == null) return "fail to read";
		printLog("mBitmap width " + mBitmap.getHeight());
		String sResult = BarcodereaderModule.getBarcodeInfoFromBitmap(mBitmap);
		// A missing image and one without a readable code both give the same text fail to read.
		if (sResult == null) {
			sResult = "fail to read";
		}
		// Recycled here since the bitmap itself is never returned.
		mBitmap.recycle();
		
		return sResult;
	}
	
	private Bitmap decodeBitmapFromPath(String pathURI)
	{
	    Bitmap mBitmap	= null;
	    // First decode with inJustDecodeBounds=true to check dimensions
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    // The first pass only fills outWidth and outHeight, without allocating pixels.
	    options.inJustDecodeBounds = true;
        Uri uri= Uri.parse(pathURI);
	    // uri.getPath() keeps only the path part, so a file URI maps to a local file path.
	    BitmapFactory.decodeFile(uri.getPath(), options);
	    

	    // Calculate inSampleSize
	    int iHeight 		= options.outHeight;
	    int iWidth 			= options.outWidth;
	    // Nothing decodable there (no such file, or not an image).
	    if (iHeight <= 0) return null;
	    int iSampleSize		= 1;
	    int iReqHeight		= 500;
	    // Target width that keeps the aspect ratio at height 500.
	    int iReqWidth		= iWidth * iReqHeight / iHeight;
	    
	    // reduce image data
	    if (iHeight > iReqHeight || iWidth > iReqWidth) {
	        // Example: a 3000x2000 image gives iReqWidth 750, height ratio round(2000/500)=4 and
	        // width ratio round(3000/750)=4, so inSampleSize is 4 and the decode is about 750x500;
	        // because iReqWidth keeps the aspect ratio, the two ratios come out nearly equal.
	        final int iHeightRatio = Math.round((float) iHeight / (float) iReqHeight);
	        final int iWidthRatio = Math.round((float) iWidth / ((float) iReqHeight * iWidth / iHeight));
	        if (iHeightRatio < iWidthRatio) {
	        	iSampleSize = iHeightRatio;
	        } else {
	        	iSampleSize = iWidthRatio;
	        }
	        printLog("sampleRatio " + iHeightRatio + " / " + iWidthRatio);
	    }
	    // BitmapFactory treats values below 1 as 1 and may round others down to a power of two.
	    options.inSampleSize	= iSampleSize;
	    options.inJustDecodeBounds = false;
	    
	    
		// The second pass decodes the pixels at the chosen sample size and yields null if decoding
		// fails.
		mBitmap = BitmapFactory.decodeFile(uri.getPath(), options);	    
		return mBitmap;
	}
	
	
	
	private void openCamera(String para){
		if(camera == null)
		{
			// Before API level 10 only Camera.open() is used, which gives the back camera, so a
			// front request opens nothing.
			if(SDKVERSION < Build.VERSION_CODES.GINGERBREAD_MR1)
			{
			      printLog("open camera sdk lower than 10");
			    	  if(para.equals("back"))
						try{ 
							camera= Camera.open();
							
						}
			    	  catch(Exception e)
			    	  {
			    		  printLog("open camera failed");
			    	  }
			}
			else
			{
				  printLog("open camera sdk 10 or more");
			  	int cameraCount = 0;
					Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
					cameraCount = Camera.getNumberOfCameras();
					// Any side other than front is treated as back.
					int target = Camera.CameraInfo.CAMERA_FACING_BACK;
					if (para.equals("front"))
						target =Camera.CameraInfo.CAMERA_FACING_FRONT ;
					
					for ( int camIdx = 0; camIdx < cameraCount; camIdx++ ) {
						Camera.getCameraInfo( camIdx, cameraInfo );
						if (cameraInfo.facing == target)
						{
							try{
								// Opens the first index facing the chosen side; if opening it
								// throws, the loop moves on to the next matching index.
								camera = Camera.open(camIdx);
								break;
								
							}
							catch(Exception e)
							{
								printLog("open camera failed");
							}
						}
					}
			}
		}	
	}
	
	private boolean checkCamera()
	{
		// FEATURE_CAMERA is the platform's flag for a back-facing camera.
		return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);		
	}
	

	/**
	 * getNumberOfCamera ; get how many camera the device has
	 */
	public int getNumberOfCamera(){
		int num=0;
		
		printLog("android version is : " + SDKVERSION);
		printLog("android 10 ? : " + (SDKVERSION < Build.VERSION_CODES.GINGERBREAD_MR1));
		
		if (SDKVERSION < Build.VERSION_CODES.GINGERBREAD_MR1) {
			  // Older releases cannot count cameras, so the feature flag gives 0 or 1.
			  num = checkCamera() ? 1 : 0;
		} else {
			num = Camera.getNumberOfCameras();
		}
		
		return num;
	}
	
	
	  /**
	   * hasCamera : return true if the device has a camera on the given side
	   * @param type : camera side, "back" or "front"
	   */
	
	private boolean hasCamera(String type) {
		// Sides other than back or front give false.
		boolean has = false;
		if (SDKVERSION < Build.VERSION_CODES.GINGERBREAD_MR1)
		{ 
			if (type.equals("back") && checkCamera()) {
				has = true;
			}
			
		} else {
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			int arrSize = Camera.getNumberOfCameras();
			for (int idx = 0; idx < arrSize; idx++) {
				Camera.getCameraInfo(idx, cameraInfo);
				if (type.equals("front")) {
					if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
						has = true;
					}
				} else if (type.equals("back")) {
					if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
						has = true;
					}
				}

			}
		}
		return has;
	}
	
	public boolean hasBackCamera()
	{
		return hasCamera("back");
	}

	/**
	 * SupportFlash : support flash light or not 
	 */
	public boolean isSupportFlash()
	{
		boolean isSupportFlash = mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

		return isSupportFlash;
	}
	
	
	/**
	 * FlashOn -> turn on the camera_flash lightening mode.
	 */
	public boolean flashOn()
	{		
		// camera need to open!
		boolean isOpenSucess = false;
		
		// The mode is worked out once from the open camera and reused afterwards.
		if (flashMode == null) {
			flashMode = setFlashMode();
		}
		
		if (!isFlashOn && !onFocus) {		
			// No change during an autofocus request, and a second flashOn while on returns false.
			Camera.Parameters param  = camera.getParameters();
			printLog("Current flash mode is :" + flashMode.toString());
			param.setFlashMode(flashMode);
			camera.setParameters(param);
			isFlashOn= true;
			
			isOpenSucess = true;
		}
		return isOpenSucess;
	}
	
	private String setFlashMode() {
		// Stays FLASH_MODE_ON when torch is not listed or the list is null.
		String strFlashMode = Camera.Parameters.FLASH_MODE_ON;
		Camera.Parameters param	= camera.getParameters();
		List<String> lsFlashMode	= param.getSupportedFlashModes();
		
		if (lsFlashMode != null) {
			for(int i = 0 ; i < lsFlashMode.size() ; i++){
				printLog("flash mode support : " + lsFlashMode.get(i).toString());
				// prefer torch mode where supported
				if ( SDKVERSION > Build.VERSION_CODES.GINGERBREAD 
					&& lsFlashMode.get(i).equals(Camera.Parameters.FLASH_MODE_TORCH) ) 
				{
					strFlashMode = Camera.Parameters.FLASH_MODE_TORCH;
					break;
				}
			}
		}
		
		return strFlashMode;
	}
	
	/**
	 * FlashOff -> turn off the camera_flash lightening mode.
	 */
	public boolean flashOff()
	{
		// camera need to open!
		boolean isOpenSucess = false;
		// Mirrors flashOn: acts only when the flash is on and no focus is running, and returns
		// whether it switched off.
		if (isFlashOn && !onFocus) {	
			Camera.Parameters param  = camera.getParameters();
			param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(param);
			isFlashOn= false;
			
			isOpenSucess = true;
		}
		
		return isOpenSucess;
	}
	
	public void stopPreview() {
		
		// Does nothing unless a preview is live.
		if (isFreeze) return;
		
		stopSensor();
		
		// Set before the teardown so later calls, including surface destruction, see the preview
		// as stopped.
		isFreeze= true;
		if(camera == null )
		{
			camera =Camera.open();
		}	
		// Runs while the camera is still held, since flashOff changes its parameters.
		flashOff();
		// Keeps surface callbacks from restarting the sensor or reattaching the camera after this
		// stop.
		mHolder.removeCallback(this); //not callback anymore
		camera.stopPreview();
		
		// Dropping the reader makes the next openQRCodeReader build one on the next camera object.
		if (camera != null && mBarcode != null) {
			mBarcode.stop();
			mBarcode	= null;
		}
		
		// The next startPreview opens the camera again.
		camera.release();
		camera=null;
	}
	
	 /**
     * getRes : get camera's supported resolution for preview , use metric size as default
     * @param cameraSide : camera side, "back" or "front"
     * @return String : "width x height"
     */
	
	public String getRes(String cameraSide)
	{
	
		String PreviewWxH= null;
		if(camera == null )
		{
			try{
				printLog("trying to open camera");
				// Opens the requested side only to read its parameters.
				openCamera(cameraSide);
			}catch(Exception ec)
			{
				return PreviewWxH;
			}
			// openCamera only logs a failure, so a camera still missing also gives null.
			if(camera == null) return PreviewWxH;
		}

		printLog("before get param" + camera);
		Camera.Parameters param =camera.getParameters();
		printLog("get param");
		List<Camera.Size> sizes = param.getSupportedPreviewSizes();
		printLog("get Size param");
		// Sizes against the full display rather than previewWidth and previewHeight.
		Display mDisplay = getActivity().getWindowManager().getDefaultDisplay();
		
		int[] res = getOptimalPreviewSize(mDisplay.getWidth(), mDisplay.getHeight(), param, sizes,cameraSide);
		printLog("get optimalPreview");
		
		// The camera is released here after reading its parameters, unless the preview uses it.
		if(camera != null && isFreeze)
		{
			camera.release();
			camera = null;
		}
		
		//return resolution
		PreviewWxH = String.valueOf(res[0]) +"x" +String.valueOf(res[1]);
		
		return PreviewWxH;		
		
	}
	
	 /**
     * getOptimalPreviewSize : get camera's supported resolution for preview , use metric size as default
     * @param w : view width
     * @param h : view height
     * @return intArray : [0]-> Width ; [1]-> Height;
     */
	
	private int[] getOptimalPreviewSize(int w, int h, Camera.Parameters parameters,List<Camera.Size> sizes,String side) {
		 printLog("metric resolution"+w +"x"+h);
		 double aspectTolerance = 0;   //要找到相同比例的分辨率
		 int[] optRes ;
		 // A null list gives null instead of a size array.
		 if (sizes == null) return null;
		 
		 int bestWidth = 0;
		 int bestHeight = 0;
		 // These only form the area cap minSize; e.g. w 480 and h 800 give 495 x 815 = 403425.
		 int minWidth = w + previewTolerance;
		 int minHeight = h + previewTolerance;
		 
		 //Try to find an size match aspect ratio and size
		
		 int tmpMinSize=0;
		 double inverseRatio = 0;
		 // For the front camera, only square sizes (width/height equal to 1) are kept.
		 if(side.equals("front"))
		 {
			 aspectTolerance = 1;
		 }
		 
		 int minSize = minHeight*minWidth;
		 String log;
		
		 for (int i = 0; i < sizes.size(); i++) { 
			 tmpMinSize =  sizes.get(i).height*sizes.get(i).width;
			 log = minSize+" "+tmpMinSize;
			 printLog(log);
			 // Only sizes whose area is at most minSize are candidates.
			 if (tmpMinSize <= minSize) {
				 printLog("sizes width:"+sizes.get(i).width+"sizes height:"+sizes.get(i).height);
				 if(side.equals("front"))
				 {
					 inverseRatio = (double) sizes.get(i).width/sizes.get(i).height;
				 }
				 if(side.equals("front") && (inverseRatio != aspectTolerance))
				 {
					continue;
				 }
	             // Keeps the largest-area candidate whose height is under w+15 and width under
	             // h+15; e.g. with w 480 and h 800, 800x480 (area 384000) passes, while 1280x720
	             // fails the area cap. With no candidate the result is 0x0.
	             if( tmpMinSize > bestWidth*bestHeight && (w-sizes.get(i).height) > (-1)*previewTolerance && (h-sizes.get(i).width) > (-1)*previewTolerance)
	             {
	            	 bestWidth = sizes.get(i).width;
	            	 bestHeight = sizes.get(i).height;
	             }
			 }
		 }

		 
		 printLog(String.valueOf(bestWidth)+"x"+String.valueOf(bestHeight));
    	 optRes=new int[2];  
    	 optRes[0] = bestWidth;
    	 optRes[1]= bestHeight;
		 printLog(String.valueOf(optRes[0])+"x"+String.valueOf(optRes[1]));
		 
    	 return optRes;
    }


/*
 * (non-Javadoc)
 * @see android.view.SurfaceHolder.Callback#surfaceChanged(android.view.SurfaceHolder, int, int, int)
 * 
 */
		public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2,
				int arg3) {
			printLog("surface changed");
			// A size change restarts the sensor, which also clears the focus flag.
			startSensor();
		
		}
		
		/*
		 * (non-Javadoc)
		 * @see android.view.SurfaceHolder.Callback#surfaceCreated(android.view.SurfaceHolder)
		 */
		public void surfaceCreated(SurfaceHolder arg0) {
			printLog("surface created");
			// The holder passed in replaces the one stored by startPreview.
			mHolder = arg0;
			
			// A camera opened before the surface existed is attached here.
			if (camera != null) {
				try {
					camera.setPreviewDisplay(mHolder);
					startSensor();
			    } catch (IOException e) {
			    	e.printStackTrace();
			    }
			}
	
		}
		
		/*
		 * (non-Javadoc)
		 * @see android.view.SurfaceHolder.Callback#surfaceDestroyed(android.view.SurfaceHolder)
		 */
		public void surfaceDestroyed(SurfaceHolder holder) {
			printLog("surface destroyed");
			//stop the preview
		    if(!isFreeze && camera != null)
		    {
		    	stopSensor();
		        camera.stopPreview();
		        
		        if (mBarcode != null && camera != null) {
		        	mBarcode.stop();
		        	mBarcode	= null;
		        }
		        
		        camera.release();
		        camera = null;
		        isFreeze = true;
		    }
		    
		    mHolder = null;
			// ViewProxy.startPreview calls setParent again before restarting, since this clears
			// it.
			mParent = null;
		}

}
