/*
 * Runs the scan loop between the camera, a background decode thread and the screen: one preview
 * frame is requested and handed to the decode thread, and on failure another frame is requested.
 * On success the result goes to the callback and no further frame is asked for here. quit ends the
 * loop.
 */
package com.prilalix.common.twodimcode.decoding;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.prilalix.common.twodimcode.callback.CaptureCallback;
import com.prilalix.common.twodimcode.crop.CameraManager;

import java.util.Vector;

/**
 * 扫码界面的Handler（主线程）：开始预览，把预览帧交给解码线程，解码成功后回调界面
 */
public final class CaptureActivityHandler extends Handler implements Camera.PreviewCallback {

    static final int DECODE_SUCCEEDED = 1;
    static final int DECODE_FAILED = 2;

    private final CaptureCallback callback;
    private final HandlerThread decodeThread;
    private final DecodeHandler decodeHandler;

    public CaptureActivityHandler(Activity activity, CaptureCallback callback,
                                  Vector<BarcodeFormat> decodeFormats, String characterSet) {
        // Bound to the main looper, so decode results and handleDecode run on the main thread.
        super(activity.getMainLooper());
        this.callback = callback;
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        // The decode thread gets its own looper, so zxing work stays off the main thread.
        decodeHandler = new DecodeHandler(decodeThread.getLooper(), this, decodeFormats, characterSet);
        // CameraManager.init must already have run, or getInstance is null; without an open camera
        // these two calls do nothing.
        CameraManager.getInstance().startPreview();
        CameraManager.getInstance().requestPreviewFrame(this);
        callback.drawViewfinder();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case DECODE_SUCCEEDED:
                Bitmap barcode = message.getData().getParcelable(DecodeHandler.BARCODE_BITMAP);
                callback.handleDecode((Result) message.obj, barcode);
                break;
            case DECODE_FAILED:
                // 没有识别出来，取下一帧
                CameraManager.getInstance().requestPreviewFrame(this);
                break;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        decodeFrame(data, size.width, size.height);
    }

    /**
     * 把一帧预览数据（前 width*height 字节为亮度）交给解码线程
     */
    public void decodeFrame(byte[] data, int width, int height) {
        // arg1 carries the width, arg2 the height and obj the frame bytes.
        decodeHandler.obtainMessage(DecodeHandler.DECODE, width, height, data).sendToTarget();
    }

    /**
     * 停止预览和解码线程
     */
    public void quit() {
        // Stopping preview first means no further frames arrive; the join waits at most 500 ms,
        // and removing pending results keeps a late result from reaching the screen.
        CameraManager.getInstance().stopPreview();
        decodeThread.quit();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // 不再等待
        }
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }
}
