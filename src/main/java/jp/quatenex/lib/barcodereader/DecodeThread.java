/*
 * Runs a Looper thread on which a DecodeHandler processes frames, with a latch so other threads
 * can wait for that handler. The constructor builds the decoding hints. run() creates the handler
 * on this thread and opens the latch, and getHandler blocks until then.
 */
package jp.quatenex.lib.barcodereader;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPointCallback;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

final class DecodeThread extends Thread {

    /**
     * Bundle key under which BarcodeReaderHandler reads back a decoded bitmap.
     */
    public static final String BARCODE_BITMAP = "barcode_bitmap";
    private final BarcodereaderModule mParents;
    private Handler handler;
    /**
     * The count of one is released exactly once, after the handler field is set.
     */
    private final CountDownLatch handlerInitLatch;
    private final Map<DecodeHintType, Object> hints;

    /**
     * Null or empty formats allow every BarcodeFormat. The character set hint is added only when
     * one is given, and resultPointCallback is not read. BarcodeReaderHandler passes null for all
     * three.
     */
    DecodeThread(BarcodereaderModule parents,
                 Collection<BarcodeFormat> decodeFormats,
                 String characterSet,
                 ResultPointCallback resultPointCallback) {
    	mParents = parents;
    	
        handlerInitLatch = new CountDownLatch(1);

        hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);

        // Without explicit formats, try every supported one.
        if (decodeFormats == null || decodeFormats.isEmpty()) {
            decodeFormats = EnumSet.allOf(BarcodeFormat.class);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        if (characterSet != null) hints.put(DecodeHintType.CHARACTER_SET, characterSet);
    }

    /**
     * If the wait is interrupted, the exception is swallowed and the returned handler may still be
     * null.
     */
    Handler getHandler() {
        try {
            handlerInitLatch.await();
        } catch (InterruptedException ie) {
        }
        return handler;
    }

    @Override
    public void run() {
        // prepare must come before the Handler is created so that it binds to this thread's
        // Looper. loop() then blocks, processing messages until the Looper quits.
        Looper.prepare();
        handler = new DecodeHandler(mParents, hints);
        handlerInitLatch.countDown();
        Looper.loop();
    }

}
