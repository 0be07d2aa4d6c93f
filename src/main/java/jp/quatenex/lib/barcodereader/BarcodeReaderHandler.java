/*
 * Runs the scan loop on the thread that constructs it, moving between PREVIEW, SUCCESS and DONE.
 * It starts a DecodeThread and asks the module for one frame addressed to that thread with DECODE.
 * A failed decode immediately requests the next frame. A success hands the result to the module
 * and stops requesting until a restart.
 */
package jp.quatenex.lib.barcodereader;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.Result;

public class BarcodeReaderHandler extends Handler {
    private static final String TAG = "cameraTest";
    private BarcodereaderModule  mParents;
    private State mState;
    private final DecodeThread decodeThread;
    private Camera mCamera;
    
    private enum State {
        PREVIEW,
        SUCCESS,
        DONE
    }

    /**
     * Starting in SUCCESS lets the restart call below go through; that call moves the state to
     * PREVIEW and requests the first frame.
     */
    public BarcodeReaderHandler(BarcodereaderModule parents, Camera camera) {
        mParents = parents;
        mCamera = camera;
        decodeThread = new DecodeThread(parents, null, null, null);
        decodeThread.start();
        mState = State.SUCCESS;        
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case Define.RESTART_PREVIEW:
                restartPreviewAndDecode();
                break;

            case Define.DECODE_SUCCEEDED:
                mState = State.SUCCESS;
                Bundle bundle = message.getData();
                Bitmap barcode = bundle == null ? null :
                    (Bitmap) bundle.getParcelable(DecodeThread.BARCODE_BITMAP);
                mParents.handleDecode((Result) message.obj, barcode);
                break;

            case Define.DECODE_FAILED:
                // We're decoding as fast as possible, so when one decode fails, start another.
                mState = State.PREVIEW;
                // getHandler blocks until the decode thread has built its handler.
                mParents.requestPreviewFrame(decodeThread.getHandler(), Define.DECODE);
                break;
        }
    }

    /**
     * DONE turns later restart calls into no-ops. The join waits at most 500 ms, and result
     * messages still queued for this handler are dropped.
     */
    public void quitSynchronously() {
        mState = State.DONE;
        final Message quit = Message.obtain(decodeThread.getHandler(), Define.QUIT);
        quit.sendToTarget();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // continue
        }
        removeMessages(Define.DECODE_SUCCEEDED);
        removeMessages(Define.DECODE_FAILED);
    }
    
    /**
     * Acts only in SUCCESS, so a call while a frame is already pending does nothing, as when
     * start() runs right after the constructor.
     */
    public void restartPreviewAndDecode() {
        if (mState == State.SUCCESS) {
            mState = State.PREVIEW;
            mParents.requestPreviewFrame(decodeThread.getHandler(), Define.DECODE);
        }
    }
    
}
