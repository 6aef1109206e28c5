/*
 * Runs a full-screen camera scan for QR codes and hands the decoded text back to the caller. The
 * camera start follows the surface lifecycle: onResume opens the camera directly when the surface
 * survived a pause (hasSurface), otherwise it registers for surfaceCreated. onPause stops the
 * CaptureActivityHandler and closes the camera driver, so each resume starts a fresh handler.
 * handleDecode, the CaptureCallback entry for a decoded Result, gives sound and vibration
 * feedback, then sets the text as the result extra with RESULT_OK and finishes.
 */
package com.prilalix.index.more;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.prilalix.common.activity.BaseActivity;
import com.prilalix.common.tools.AppUtils;
import com.prilalix.common.tools.BeepManager;
import com.prilalix.common.twodimcode.callback.CaptureCallback;
import com.prilalix.common.twodimcode.crop.CameraManager;
import com.prilalix.common.twodimcode.decoding.CaptureActivityHandler;
import com.prilalix.common.twodimcode.decoding.InactivityTimer;
import com.prilalix.common.twodimcode.view.ViewfinderView;
import com.prilalix.shanghuban.R;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.Vector;

/**
 * 扫描二维码界面
 */
public class ScanQRActivity extends BaseActivity implements SurfaceHolder.Callback, CaptureCallback {

    /**
     * Tracks whether the preview surface currently exists; it is set in surfaceCreated and cleared
     * in surfaceDestroyed, and onResume reads it to choose how the camera starts.
     */
    private boolean hasSurface;

    /**
     * 编码方式（用于解码二维码图片）
     */
    private String characterSet;

    private ViewfinderView viewfinderView;

    /**
     * 播放音效（二维码识别通过声音）
     */
    private BeepManager beepManager;

    /**
     * Null whenever the camera is not running; it is created only after openDriver succeeds and is
     * cleared in onPause.
     */
    private CaptureActivityHandler captureHandler;

    /**
     * activity空闲的时间
     */
    private InactivityTimer inactivityTimer;

    /**
     * 只识别的类别
     */
    private Vector<BarcodeFormat> decodeFormats;

    private TextView statusView;

    private boolean vibrate;

    /**
     * 返回键
     */
    private ImageView backButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen stays on while the scan screen is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_scan_qr);
        // 初始化相机环境
        CameraManager.init(getApplication());
        // Starts false, so the first onResume always waits for surfaceCreated before opening the
        // camera.
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
        loadData();
        initBeepSound();
        setupTitleBar();

    }

    @Override
    public void fillStaticUIData() {

    }

    @Override
    public void loadData() {

    }

    private void setupTitleBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
        statusView = (TextView) findViewById(R.id.tv_name);
        statusView.setText("扫一扫");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                returnValue = true;
                break;
            }
            default: {
                returnValue = super.onOptionsItemSelected(item);
                break;
            }
        }
        return returnValue;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        if (captureHandler != null) {
            // The handler is quit before closeDriver, and nulling it lets startCamera build a new
            // one on the next resume.
            captureHandler.quit();
            captureHandler = null;
        }
        // 相机关闭
        CameraManager.getInstance().closeDriver();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // 获取surface
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // 不存在，则为false
        if (hasSurface) {
            // The activity was paused but not stopped, so the surface still
            // exists. Therefore
            // surfaceCreated() won't be called, so init the camera here.
            startCamera(surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated() to init the
            // camera.
            surfaceHolder.addCallback(this);
            // Registering the callback on every resume without a surface means surfaceCreated
            // drives the camera start.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        // No other code in this class assigns decodeFormats or characterSet, so
        // CaptureActivityHandler always receives null for both.
        decodeFormats = null;
        characterSet = null;
        //震动
        vibrate = true;
        // Views are looked up again and a new close listener is attached on every resume.
        initViews();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_jd_back);
        backButton.setOnClickListener(new ScanQRCloseClickListener(this));
        // 获取扫描区域的控件对象
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);

        setupViewfinder();
    }

    private void setupViewfinder() {
        Resources resources = getResources();
        viewfinderView.setFrameColor(resources.getColor(R.color.green));
        viewfinderView.setLineDrawable(R.drawable.scanning_line);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // 判断SurfaceView是否创建
        if (!hasSurface) {
            // The flag is set before startCamera, so a repeated surfaceCreated while the surface
            // lives does not open the camera twice.
            hasSurface = true;
            // 初始化相机设置
            startCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag makes the next onResume wait for surfaceCreated again instead of
        // opening the camera on a dead surface.
        hasSurface = false;
    }

    @Override
    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public void setBeepVolume(final int success, final int fail) {
        // Rebuilds the beep player if it was never set up, so playSound never runs on null.
        if (beepManager == null) {
            initBeepSound();
        }
        beepManager.playSound(success, fail);
    }

    @Override
    public void handleDecode(Result result, Bitmap barcode) {
        // Reports user activity to the inactivity timer before feedback and finishing.
        inactivityTimer.onActivity();
        onScanFeedback();
        String resultString = result.getText();
        AppUtils.logMessage(" handleDecode resultString =  " + resultString);
        returnResult(resultString);
    }

    /**
     * 返回解码结果并关闭界面
     */
    private void returnResult(String resultString) {
        // 获得的解码结果
        Intent intent = new Intent();
        intent.putExtra("result", resultString);
        // Callers check RESULT_OK before reading the "result" extra.
        setResult(RESULT_OK, intent);
        // Finishing triggers onPause, which stops the handler and closes the camera.
        finish();
    }

    /**
     * 初始化叫声
     */
    public void initBeepSound() {
        beepManager = new BeepManager(this);
        // loadSound receives the raw beep resource and the value 1; playSound later receives the
        // success and fail values from setBeepVolume.
        beepManager.loadSound(R.raw.beep, 1);
    }

    @Override
    public Handler getHandler() {
        // Returns null while the camera is closed or if opening it failed.
        return captureHandler;
    }

    /**
     * 打开相机
     */
    private void startCamera(SurfaceHolder surfaceHolder) {
        try {
            // 打开相机
            CameraManager.getInstance().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            // On either failure the method returns without creating captureHandler, so no decoding
            // starts and getHandler keeps returning null.
            return;
        } catch (RuntimeException e) {
            return;
        }
        // 初始化Handler
        if (captureHandler == null) {
            captureHandler = new CaptureActivityHandler(this, this, decodeFormats,
                    characterSet);
        }
    }

    @Override
    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    /**
     * 扫描成功后，反馈给用户
     */
    private void onScanFeedback() {
        // 设置声音大小
        setBeepVolume(1, 0);
        // 震动
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // The duration is in milliseconds, so the device vibrates for 0.2 seconds.
            vibrator.vibrate(200L);
        }
    }

    @Override
    protected void onDestroy() {
        // The inactivity timer is created in onCreate and shut down here, before the superclass
        // teardown.
        inactivityTimer.shutdown();
        super.onDestroy();
    }
}
