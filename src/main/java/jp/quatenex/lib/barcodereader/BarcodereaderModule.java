/*
 * Decodes QR codes either from live camera preview frames or from a single Bitmap. On the live
 * path, start builds a BarcodeReaderHandler, which calls requestPreviewFrame to aim a one-shot
 * preview callback at the decode thread. Successes come back through handleDecode to the
 * BarcodeHandler given at construction, and stop tears the loop down. The static path converts
 * ARGB pixels to a luminance buffer and runs QRCodeReader on it directly, returning the text or
 * null.
 */
package jp.quatenex.lib.barcodereader;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public class BarcodereaderModule {
	// Debug
    private static final String LCAT = BarcodereaderModule.class.getSimpleName(); 
    
    // Variable
    private Camera mCamera;
    /**
     * Null before start and after stop; because stop clears it, a later start builds a fresh
     * handler and decode thread.
     */
    private BarcodeReaderHandler mBarcodeReaderHandler = null;
    /**
     * One callback object is reused for every frame request and re-aimed by setHandler each time.
     */
    private final PreviewCallback previewCallback;
    private BarcodeHandler mResultHandler;
    
    public BarcodereaderModule(Camera camera, BarcodeHandler handler) {
        mCamera = camera;
        mResultHandler = handler;
        previewCallback = new PreviewCallback();
    }
    
    /**
     * Calling this method starts {@link BarcodereaderModule}.
     */
    public void start() {
        if (mBarcodeReaderHandler == null) 
            mBarcodeReaderHandler = new BarcodeReaderHandler(this, mCamera);
        // For a newly built handler this call does nothing, since the constructor has already
        // requested the first frame.
        mBarcodeReaderHandler.restartPreviewAndDecode();
    }
    
    /**
     * Calling this method stops {@link BarcodereaderModule}.
     */
    public void stop() {
        if (mBarcodeReaderHandler != null) {
            mBarcodeReaderHandler.quitSynchronously();
            mBarcodeReaderHandler = null;
            // The one-shot callback is cleared after the decode thread is told to quit, so a
            // pending frame request is withdrawn from the camera.
            mCamera.setOneShotPreviewCallback(null);
        }
    }
    
	/**
	 * Reads every pixel into an ARGB array, converts it to one luminance byte per pixel, and
	 * decodes that buffer. A 640x480 bitmap gives 307200 ints and 307200 bytes. Returns null when
	 * no QR code is decoded.
	 */
	public static String getBarcodeInfoFromBitmap(Bitmap b) {
    	int width= b.getWidth();
    	int height = b.getHeight();
    	int intArray[] = new int[width*height];
    	byte[] yuv420sp = new byte[width*height];
    	b.getPixels(intArray, 0, width, 0, 0, width, height);
    	populateYUVLuminanceFromRGB(intArray, yuv420sp, width, height);
    	return getBarcodeInfoFromYUV(yuv420sp, width, height);
    }
    private static void populateYUVLuminanceFromRGB(int[] rgb, byte[] yuv420sp, int width, int height) {
	    	int r, g, b, y;
	    	int index = 0;
	    	
	    	// index walks both arrays row by row, so pixel (i, j) sits at j*width + i in each.
	    	for (int j = 0; j < height; j++) {
	    		for (int i = 0; i < width; i++) {
	    			// Gray scaling is ( 0.257 * R) + (0.504 * G) + (0.098 * B) + 16
	    			r = (rgb[index] >> 16) & 0xff;
	    			g = (rgb[index] >> 8) & 0xff;
	    			b = rgb[index] & 0xff;
	    			
	    			// Y
					y = (int) ((0.257f * r) + (0.504f * g) + (0.098f * b) + 16);
					// Y runs from 16 for black to 235 for white (65.5 + 128.5 + 25.0 + 16 = 235).
					// Values above 127 are stored as negative bytes with the same low eight bits.
					yuv420sp[index] = (byte)(y & 0xff);
					index++;
				}
			}
		}
        
    /**
     * The buffer is read as a width x height luminance plane, cropped from (0,0) at full size and
     * not mirrored. HybridBinarizer thresholds it and QRCodeReader decodes it.
     */
    private static String getBarcodeInfoFromYUV(byte[] yuv420sp, int width, int height) {
    	Log.d(LCAT, "width x height : " + width + " x " + height);
    	Result rawResult = null;
    	final PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(yuv420sp, 
    												width, height, 
    												0, 0, 
    												width, height, false);
		if (source != null) {
			Log.d(LCAT, "source ok HELLO");
			final BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
			final QRCodeReader reader = new QRCodeReader();
			try {
				rawResult = reader.decode(bitmap);
			}
			catch (NotFoundException e) {
				// All three decode exceptions are logged and swallowed, which leaves rawResult
				// null.
				e.printStackTrace();
				Log.d(LCAT, "NotFoundException : " + e.getMessage());
			} catch (ChecksumException e) {
				e.printStackTrace();
				Log.d(LCAT, "ChecksumException : " + e.getMessage());
			} catch (FormatException e) {
				e.printStackTrace();
				Log.d(LCAT, "FormatException : " + e.getMessage());
			}
		}
		
    	// Stays null when decoding threw, so callers get null for "no code found".
    	String barcodeInfo = null;
    	if (rawResult != null) {
			Log.d(LCAT, "rawResult ok");
    		barcodeInfo = rawResult.getText();
    	}
    	else Log.d(LCAT, "rawResult not ok");
    	
    	return barcodeInfo;
    }
    
    /**
     * Only the text is forwarded and the bitmap argument is never read. rawResult must be
     * non-null.
     */
    public void handleDecode(Result rawResult, Bitmap barcode) {
        mResultHandler.onSuccess(rawResult.getText());
    }
    
    /**
     * Returns null before start and after stop.
     */
    public BarcodeReaderHandler getHandler() {
        return mBarcodeReaderHandler;
    }
    
    /**
     * A one-shot callback delivers at most one frame per call, so the decode loop calls again for
     * each frame. With no camera, nothing is requested and the loop halts.
     */
    public void requestPreviewFrame(Handler handler, int message) {
    	Log.d("cameraTest", "requestPreviewFrame");
        Camera theCamera = mCamera;
        if (theCamera != null) {
            previewCallback.setHandler(handler, message);
            theCamera.setOneShotPreviewCallback(previewCallback);
        }
    }
}
