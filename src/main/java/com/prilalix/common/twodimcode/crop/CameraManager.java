/*
 * Holds the one camera used for scanning and the scan-frame geometry, both tied to the screen size
 * read at init. The capture handler starts and stops preview and asks for single frames through
 * it, the decoder crops each frame with getFramingRectInPreview, and the viewfinder draws
 * getFramingRect, so all three agree on the same square.
 */
package com.prilalix.common.twodimcode.crop;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * 相机管理：打开/关闭相机、预览、取一帧预览数据，以及扫描框的位置
 */
public final class CameraManager {

    private static CameraManager cameraManager;

    private final Point screenResolution;
    private Camera camera;
    private Rect framingRect;
    private boolean previewing;

    /**
     * The size is taken once, so a later rotation does not change the frame or the preview choice.
     */
    private CameraManager(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenResolution = new Point(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * 初始化，在 getInstance() 之前调用
     */
    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager(context);
        }
    }

    public static CameraManager getInstance() {
        return cameraManager;
    }

    /**
     * 打开相机并把预览显示到 holder
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        // Does nothing while a camera is already open, even if a different holder is passed.
        if (camera == null) {
            camera = Camera.open();
            // Camera.open returns null when the device has no back-facing camera.
            if (camera == null) {
                throw new IOException("No camera");
            }
            camera.setPreviewDisplay(holder);
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = findPreviewSize(parameters.getSupportedPreviewSizes());
            parameters.setPreviewSize(size.width, size.height);
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            camera.setParameters(parameters);
            // 竖屏时预览旋转90度
            if (screenResolution.x < screenResolution.y) {
                camera.setDisplayOrientation(90);
            }
        }
    }

    /**
     * 面积最接近屏幕的预览尺寸
     */
    private Camera.Size findPreviewSize(List<Camera.Size> sizes) {
        // Areas are multiplied as long. A 1080x1920 screen has area 2,073,600, so a 1920x1080
        // preview (difference 0) is chosen; on a tie the earlier size stays because the test is
        // strict. The list must not be empty, since get(0) runs first.
        long screenArea = (long) screenResolution.x * screenResolution.y;
        Camera.Size best = sizes.get(0);
        for (Camera.Size size : sizes) {
            if (Math.abs((long) size.width * size.height - screenArea)
                    < Math.abs((long) best.width * best.height - screenArea)) {
                best = size;
            }
        }
        return best;
    }

    public void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
            // Clearing previewing lets startPreview run again after the camera is reopened.
            previewing = false;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            // Clearing the one-shot callback first drops any pending frame request.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * 取下一帧预览数据，交给 callback
     */
    public void requestPreviewFrame(Camera.PreviewCallback callback) {
        if (camera != null && previewing) {
            // The callback fires for one frame only, so each further frame must be requested
            // again.
            camera.setOneShotPreviewCallback(callback);
        }
    }

    /**
     * 扫描框在屏幕上的位置：居中的正方形，边长为屏幕短边的3/4
     */
    public Rect getFramingRect() {
        if (framingRect == null) {
            // Example: on 1080x1920 the side is 810, left 135 and top 555, giving (135, 555, 945,
            // 1365); the result is computed once and cached.
            int side = Math.min(screenResolution.x, screenResolution.y) * 3 / 4;
            int left = (screenResolution.x - side) / 2;
            int top = (screenResolution.y - side) / 2;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }

    /**
     * 扫描框在 width x height 的预览帧中的位置
     */
    public Rect getFramingRectInPreview(int width, int height) {
        Rect rect = getFramingRect();
        int screenWidth = screenResolution.x;
        int screenHeight = screenResolution.y;
        // In portrait with a landscape frame, screen y maps to frame x, and screen x, mirrored
        // against the width, maps to frame y. With the 1080x1920 example and a 1920x1080 frame the
        // result is (555, 135, 1365, 945). Multiplying before dividing keeps integer rounding
        // small.
        if (screenWidth < screenHeight && width > height) {
            // 竖屏：横向的预览帧顺时针转90度显示
            return new Rect(rect.top * width / screenHeight, (screenWidth - rect.right) * height / screenWidth,
                    rect.bottom * width / screenHeight, (screenWidth - rect.left) * height / screenWidth);
        }
        return new Rect(rect.left * width / screenWidth, rect.top * height / screenHeight,
                rect.right * width / screenWidth, rect.bottom * height / screenHeight);
    }
}
