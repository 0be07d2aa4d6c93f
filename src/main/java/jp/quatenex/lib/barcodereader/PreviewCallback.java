package jp.quatenex.lib.barcodereader;

import android.hardware.Camera;
import android.os.Handler;

/**
 * Hands one preview frame to the handler set by setHandler, as its message with the preview width
 * in arg1, the height in arg2 and the frame in obj. The handler is then dropped, so each frame has
 * to be asked for again.
 */
final class PreviewCallback implements Camera.PreviewCallback {
    private Handler previewHandler;
    private int previewMessage;

    void setHandler(Handler previewHandler, int previewMessage) {
        this.previewHandler = previewHandler;
        this.previewMessage = previewMessage;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Handler thePreviewHandler = previewHandler;
        if (thePreviewHandler != null) {
            Camera.Size size = camera.getParameters().getPreviewSize();
            thePreviewHandler.obtainMessage(previewMessage, size.width, size.height, data).sendToTarget();
            previewHandler = null;
        }
    }
}
