/*
 * Runs on the decode thread: for each DECODE message it crops the frame to the scan frame, runs
 * zxing's MultiFormatReader on it and posts DECODE_SUCCEEDED, with the result and a greyscale
 * bitmap of the crop, or DECODE_FAILED back to the capture handler, which then asks for the next
 * frame.
 */
package com.prilalix.common.twodimcode.decoding;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.prilalix.common.twodimcode.crop.CameraManager;
import com.prilalix.common.twodimcode.crop.CroppedLuminanceSource;

import java.util.Hashtable;
import java.util.Vector;

/**
 * 解码线程的Handler：把预览帧裁剪到扫描框后用zxing解码
 */
final class DecodeHandler extends Handler {

    static final int DECODE = 1;
    static final String BARCODE_BITMAP = "barcode_bitmap";

    private final Handler captureHandler;
    private final MultiFormatReader multiFormatReader = new MultiFormatReader();

    DecodeHandler(Looper looper, Handler captureHandler, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        super(looper);
        this.captureHandler = captureHandler;
        Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
        // A null format list or character set leaves that hint out.
        if (decodeFormats != null) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        // Hints are set once here; decodeWithState reuses them for every frame instead of setting
        // them again.
        multiFormatReader.setHints(hints);
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == DECODE) {
            decode((byte[]) message.obj, message.arg1, message.arg2);
        }
    }

    private void decode(byte[] data, int width, int height) {
        // The crop rectangle is in frame coordinates, so it matches the scan frame the viewfinder
        // draws on screen.
        Rect rect = CameraManager.getInstance().getFramingRectInPreview(width, height);
        CroppedLuminanceSource source = new CroppedLuminanceSource(data, width, height,
                rect.left, rect.top, rect.width(), rect.height());
        Result rawResult = null;
        try {
            rawResult = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException re) {
            // 本帧没有识别出
        } finally {
            // Reset runs whether or not decoding succeeded, so nothing from this frame carries
            // into the next.
            multiFormatReader.reset();
        }
        if (rawResult != null) {
            Message message = Message.obtain(captureHandler, CaptureActivityHandler.DECODE_SUCCEEDED, rawResult);
            Bundle bundle = new Bundle();
            // The bitmap is rendered only on success and travels in the message's Bundle.
            bundle.putParcelable(BARCODE_BITMAP, source.renderCroppedGreyscaleBitmap());
            message.setData(bundle);
            message.sendToTarget();
        } else {
            // A failure message carries nothing; it only prompts the next frame request.
            Message.obtain(captureHandler, CaptureActivityHandler.DECODE_FAILED).sendToTarget();
        }
    }
}
