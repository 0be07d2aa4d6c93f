/*
 * Exposes the QR camera preview as a Titanium view and bridges it to one
 * LinetoolsqrcodeAndroidModule created in the constructor. createView builds the surface view and
 * starts the preview when the device has a back camera, otherwise it returns a DummyView set to
 * fill both dimensions; the remaining methods forward to the module. The module calls back into
 * onCameraOpen, onReadQRCode and onFocus, which fire the openCamera, onRead and onFocus events
 * only when script listeners exist.
 */
package jp.quatenex.line.tools.qrcode;

import android.app.Activity;
import android.view.SurfaceView;

import java.util.HashMap;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.titanium.proxy.TiViewProxy;
import org.appcelerator.titanium.util.TiConfig;
import org.appcelerator.titanium.util.TiConvert;
import org.appcelerator.titanium.view.TiUIView;

public class ViewProxy extends TiViewProxy {

    private static final String LCAT = "ExampleProxy";
    private static final boolean DBG = TiConfig.LOGD;

    private KrollDict props;
    
    private TiUISurfaceView surfaceView = null;
    private LinetoolsqrcodeAndroidModule qrcodeModule = null;
    
    public ViewProxy() 
    {
    	super();
        qrcodeModule = new LinetoolsqrcodeAndroidModule();
    }
    
    @Override
    public TiUIView createView(Activity activity) 
    {
    	TiUIView view;
    	// Checks for a back camera even when the camera property asks for front.
    	if (qrcodeModule.hasBackCamera()) {
    		props = getProperties();
	        surfaceView = new TiUISurfaceView(this); 
	        
	        // The camera property picks the side, defaulting to back; height and width default to
	        // 0 and become the size target for getOptimalPreviewSize.
	        qrcodeModule.setCamera((props.containsKeyAndNotNull("camera") ?  TiConvert.toString(props.get("camera")): "back"));
	        qrcodeModule.previewHeight = TiConvert.toInt(props.get("height"), 0);
	        qrcodeModule.previewWidth = TiConvert.toInt(props.get("width"), 0);
	        // The parent must be set before createPreview, since startPreview reports to it.
	        qrcodeModule.setParent(this);
	        createPreview();
	        view = surfaceView;
    	} else {
    		DummyView dummyView	= new DummyView(this);
    		dummyView.getLayoutParams().autoFillsHeight	= true;
    		dummyView.getLayoutParams().autoFillsWidth	= true;
    		view= dummyView;
    	}
        
        return view;
    }
    
    public void setDecodeMode(boolean mode) {
    	qrcodeModule.setDecodeMode(mode);
    }
    
    //Event Handler
    public void onCameraOpen(boolean supportWb)
    {

    	if ( hasListeners("openCamera")){
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("supportWb", supportWb);
			fireEvent("openCamera", data);
		}
    	
    }
    
    public void onReadQRCode(String text)
    {
    	if ( hasListeners("onRead")){
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("text", text);
			fireEvent("onRead", data);
		}
    }
    
    public void onFocus()
    {
    	if ( hasListeners("onFocus")){
			HashMap<String, Object> data = new HashMap<String, Object>();
			fireEvent("onFocus", data);
		}
    }
    
    public void toggleFreeze()
    {
        qrcodeModule.toggleFreeze();
    }
    
    public String decodeQRImage(String text)
    {
    	return qrcodeModule.decodeQRImage(text);
    }
    
    public void createPreview()
    {    	
    	// Needs surfaceView already built by createView; its native view is the SurfaceView made
    	// in TiUISurfaceView.
    	qrcodeModule.setPreview((SurfaceView) surfaceView.getNativeView());
    	qrcodeModule.startPreview();   	
    }
    
  //android Specific
    
    public void startPreview(){
    	// Restores the parent that surfaceDestroyed clears.
    	qrcodeModule.setParent(this);
    	qrcodeModule.startPreview(); 	
    }
    
    public void stopPreview()
    {
    	qrcodeModule.stopPreview();
    }
    
    public void setFocus()
    {
    	qrcodeModule.setFocus();
    }
    
    public boolean flashOn() {
		return qrcodeModule.flashOn();
	}
	
	public boolean flashOff() {
		return qrcodeModule.flashOff();
    }
	
	public String getCamera()
	{
		return qrcodeModule.getCamera();
	}
    
    public void setCamera(String type)
    {
    	qrcodeModule.setCamera(type);
    }
    
}
