/*
 * Exposes a camera preview as a Titanium view and forwards script calls to one camera helper
 * object created with the proxy. createView copies the camera, height and width properties into
 * that helper, builds the surface view and starts the preview on it. Afterwards the helper reports
 * back through onTakePictureSuccess and onCameraOpen, which turn its results into script events.
 * createPreview needs the surface view that createView builds first.
 */
package jp.quatenex.line.tools.camera;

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
	private LinetoolscameraAndroidModule cameraModule = null;
	
	public ViewProxy() {
		cameraModule = new LinetoolscameraAndroidModule();
	}
	
	// 視界を構成する関数
	@Override
	public TiUIView createView(Activity activity) {
		
		// パラメータの取得
		props = getProperties();
		// Built before createPreview runs below, because createPreview hands this view's native
		// SurfaceView to the helper.
		surfaceView = new TiUISurfaceView(this);
		// Without a camera property the back camera is chosen.
		cameraModule.setCamera(props.containsKeyAndNotNull("camera") ? 
							   TiConvert.toString(props.get("camera")) : "back");
		// A missing height or width becomes 0.
		cameraModule.previewHeight = TiConvert.toInt(props.get("height"), 0);
		cameraModule.previewWidth = TiConvert.toInt(props.get("width"), 0);
		cameraModule.setParent(this);

		// カメラのプレビュー表示
		createPreview();
		
		return surfaceView;
	}

	// 写真の撮影成功を通知
	public void onTakePictureSuccess(String file, int width, int height) {
		// The event map is only built when a script is listening for this event.
		if (hasListeners("pictureSuccess")) {
			HashMap<String, Object> data = new HashMap<String, Object>();
			
			if (file != "failed") {
				data.put("filePath", "file://" + file);
				data.put("width", width);
				data.put("height", height);
			} else {
				data.put("filePath", file);
			}
			fireEvent("pictureSuccess", data);
		}
	}
	
	// カメラの設定完了を通知
	public void onCameraOpen(boolean supportWb) {
		if (hasListeners("openCamera")) {
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("supportWb", supportWb);
			fireEvent("openCamera", data);
		}
	}
	
	// 写真のフリーズ
	public void toggleFreeze() {
		cameraModule.toggleFreeze();
	}
	
	// 写真の撮影
	public void takePicture() {
		cameraModule.takePicture();
	}
	
	// プレビュー表示の作成
	public void createPreview() {
		cameraModule.setPreview((SurfaceView)surfaceView.getNativeView());
		cameraModule.startPreview();
	}
	
	// プレビュー表示の再開
	public void startPreview() {
		// The parent is set again before restarting, so the helper keeps reporting to this proxy.
		cameraModule.setParent(this);
		cameraModule.startPreview();
	}
	
	// プレビュー表示の一時中断
	public void stopPreview() {
		cameraModule.stopPreview();
	}
	
	// フォーカスの設定
	public void setFocus() {
		cameraModule.setFocus();
	}
	
	// ホワイトバランスの変更
	public void changeWhiteBalance(float value) {
		// The value is passed on as text, so 1.5f arrives as "1.5".
		cameraModule.changeWhiteBalance(String.valueOf(value));
	}
	
	// ズームの変更
	public void changeZoom(float value) {
		cameraModule.changeZoom(String.valueOf(value));
	}

	// フラッシュのオン
	public boolean flashOn() {
		return cameraModule.flashOn();
	}
	// フラッシュのオフ
	public boolean flashOff() {
		return cameraModule.flashOff();
	}
	
	// カメラの取得
	public String getCamera() {
		return cameraModule.getCamera();
	}
	// カメラの設定
	public void setCamera(String position) {
		cameraModule.setCamera(position);
	}
	
	// ズーム対応の判定
	public boolean isSupportZoom() {
		return cameraModule.isSupportZoom();
	}
}
