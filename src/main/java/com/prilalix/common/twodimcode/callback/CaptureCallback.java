/*
 * The scan screen's side of the decode loop: CaptureActivityHandler calls drawViewfinder when
 * scanning starts and handleDecode after a successful decode.
 */
package com.prilalix.common.twodimcode.callback;

import android.graphics.Bitmap;
import android.os.Handler;

import com.google.zxing.Result;
import com.prilalix.common.twodimcode.view.ViewfinderView;

/**
 * 扫码界面：接收解码结果
 */
public interface CaptureCallback {

    ViewfinderView getViewfinderView();

    Handler getHandler();

    void drawViewfinder();

    /**
     * 解码成功，在主线程调用
     */
    void handleDecode(Result result, Bitmap barcode);
}
