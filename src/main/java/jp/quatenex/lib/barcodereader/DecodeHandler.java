package jp.quatenex.lib.barcodereader;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Map;

/**
 * The decode thread's handler. DECODE decodes one preview frame and reports DECODE_SUCCEEDED with
 * the Result, or DECODE_FAILED, to the module's BarcodeReaderHandler. QUIT ends the thread's
 * looper.
 */
final class DecodeHandler extends Handler {
    private final BarcodereaderModule mParents;
    private final MultiFormatReader multiFormatReader;

    DecodeHandler(BarcodereaderModule parents, Map<DecodeHintType, Object> hints) {
        mParents = parents;
        multiFormatReader = new MultiFormatReader();
        multiFormatReader.setHints(hints);
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case Define.DECODE:
                decode((byte[]) message.obj, message.arg1, message.arg2);
                break;
            case Define.QUIT:
                Looper.myLooper().quit();
                break;
        }
    }

    /**
     * The frame is the NV21 preview data; its first width*height bytes are the luminance.
     */
    private void decode(byte[] data, int width, int height) {
        Result rawResult = null;
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        try {
            rawResult = multiFormatReader.decodeWithState(bitmap);
        } catch (ReaderException re) {
            // no code in this frame
        } finally {
            multiFormatReader.reset();
        }

        Handler handler = mParents.getHandler();
        if (handler != null) {
            if (rawResult != null) {
                Message.obtain(handler, Define.DECODE_SUCCEEDED, rawResult).sendToTarget();
            } else {
                Message.obtain(handler, Define.DECODE_FAILED).sendToTarget();
            }
        }
    }
}
