/*
 * Exposes the flashlight controls to Titanium by forwarding each call to a LinetoolsledModule that
 * this proxy owns. Only createView opens the camera, on the surface view it builds, so turnOnLed
 * and turnOffLed do nothing until it has run without the dummy flag.
 */
package jp.quatenex.line.tools.led;

import android.app.Activity;
import android.view.SurfaceView;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.titanium.TiContext;
import org.appcelerator.titanium.proxy.TiViewProxy;
import org.appcelerator.titanium.util.TiConvert;
import org.appcelerator.titanium.view.TiUIView;

public class LedModuleProxy extends TiViewProxy {
	private static final String LCAT = "LEDProxy";
	/**
	 * Created by the proxy itself, so each proxy has its own camera handle and light status.
	 */
	private LinetoolsledModule ledModule = new LinetoolsledModule();
	private KrollDict props;
	
	public LedModuleProxy(){
	}
	
	public LedModuleProxy(TiContext tiContext) {
	}

	@Override
	public TiUIView createView(Activity activity) {
		props = getProperties();
		DummySufaceView surfaceView = new DummySufaceView(this);
		Object dummyProp = props.get("dummy");
		// A missing "dummy" property counts as false, so the camera opens unless the script sets
		// dummy to true.
		boolean isDummy=false;
		if(dummyProp != null){
			isDummy = TiConvert.toBoolean(dummyProp);
		}
		if(!isDummy){
			ledModule.createCamera((SurfaceView) surfaceView.getNativeView());
		}
        return surfaceView;
	}

	public void turnOnLed() {
		ledModule.turnOnLed();
	}
	
	public void turnOffLed() {
		ledModule.turnOffLed();
	}

	public boolean ledExist() {
		return ledModule.ledExist();
	}
	
	public void sleepModeOff() {
		ledModule.sleepModeOff();
	}

	public void sleepModeOn() {
		ledModule.sleepModeOn();
	}
	public void releaseLed() {
		ledModule.releaseLed();
	}
	
	public String getLightStatus(){
		return ledModule.getLightStatus();
	}
	
	public void setLightStatus(String lightStatus){
		ledModule.setLightStatus(lightStatus);
	}
}
