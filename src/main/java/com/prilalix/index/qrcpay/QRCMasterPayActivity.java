/*
 * Camera screen that scans a payment QR code for an amount supplied by the caller, then passes the
 * decoded text to QRCMasterPayResultActivity and closes. onCreate reads the extras and builds the
 * views once. The camera is opened in initCamera, either from onResume when the preview surface
 * survived a pause, or from surfaceCreated; onPause removes the decode handler and closes the
 * camera driver. The CaptureActivityHandler created in initCamera drives decoding through the
 * CaptureCallback methods and delivers results to handleDecode. The accepted pay modes, parsed
 * from a JSON extra, are shown as logos and forwarded to the result screen.
 */
package com.prilalix.index.qrcpay;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.prilalix.common.activity.BaseActivity;
import com.prilalix.common.request.NetworkRequest;
import com.prilalix.common.tools.AppConfig;
import com.prilalix.common.tools.AppUtils;
import com.prilalix.common.tools.BeepManager;
import com.prilalix.common.tools.DialogUtils;
import com.prilalix.common.twodimcode.callback.CaptureCallback;
import com.prilalix.common.twodimcode.crop.CameraManager;
import com.prilalix.common.twodimcode.decoding.CaptureActivityHandler;
import com.prilalix.common.twodimcode.decoding.InactivityTimer;
import com.prilalix.common.twodimcode.view.ViewfinderView;
import com.prilalix.index.swipe.InpuntAmountActivity;
import com.prilalix.shanghuban.R;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫码收款扫描页面
 *
 */
public class QRCMasterPayActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener, CaptureCallback {
	private TextView amountView;
	private TextView nameView;
	private LinearLayout supportedListView;
	/**
	 * Non-null only between a successful initCamera and the next onPause. getHandler hands it to
	 * the capture code, so the capture code sees null while this screen is paused.
	 */
	private CaptureActivityHandler decodeHandler;
	private ViewfinderView viewfinderView;
	/**
	 * True while the preview surface exists. It decides whether onResume opens the camera itself
	 * or waits for surfaceCreated.
	 */
	private boolean hasSurface;
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private boolean vibrateEnabled;

	private BeepManager beepManager;
	private String amount = "";
	private String supportedModes = "";
	private ImageView jdBackView;
	
	/**
	 * Pay-mode names whose availability flag is "1", collected by addSupportedPayModes and passed
	 * to the result screen as supported_pay_modes.
	 */
	private ArrayList<String> supportedPayModes = new ArrayList<String>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.xqd_qrc_pay_camera);
        // CameraManager must be initialised before initCamera or onPause call getInstance.
        CameraManager.init(getApplication());
				
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
        
        // Extras are read here, before initViews builds the views from amount and supportedModes.
        loadData();
        
        initBeepManager();
        // Built once, so a resume neither adds the pay-mode logos again nor clears hasSurface.
        initViews();
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    
	    MobclickAgent.onResume(this);
	    
	    SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {	      
            // The activity was paused but not stopped, so the surface still exists. Therefore
            // surfaceCreated() won't be called, so init the camera here.
            initCamera(surfaceHolder);
        } else {	      
            // Install the callback and wait for surfaceCreated() to init the camera.
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        
        // Both are handed to CaptureActivityHandler when initCamera creates it.
        decodeFormats = null;
        characterSet = null;
		// Vibration on decode is switched back on at every resume.
		vibrateEnabled = true;
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		if (decodeHandler != null) {
			// Quitting and clearing the handler lets initCamera create a fresh one after the next
			// resume. Closing the driver releases the camera while this screen is paused.
			decodeHandler.quit();
			decodeHandler = null;
		}
		CameraManager.getInstance().closeDriver();
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The flag makes the camera open once per surface even if this callback fires again.
		// surfaceDestroyed clears the flag, so a new surface reopens the camera.
		if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}
	
	@Override
    public void handleDecode(Result result, Bitmap barcode) {
        inactivityTimer.onActivity();
        playBeepAndVibrate();
        
        String resultString = result.getText();
        AppUtils.logMessage(" handleDecode resultString =  " + resultString);
        // Empty decoded text counts as a failed scan and keeps the user on this screen. Otherwise,
        // a missing network shows an alert built with FinishCallback, and only a connected device
        // moves on to the result screen.
        if (resultString != null && "".equals(resultString)) {
            Toast.makeText(QRCMasterPayActivity.this, "扫描失败！", Toast.LENGTH_SHORT).show();
        } else {
            if(!AppUtils.isNetworkConnected(QRCMasterPayActivity.this)) {
                DialogUtils.showAlertDialog(QRCMasterPayActivity.this, "提示", "请确保网络可用", "确定", null, new FinishCallback(this), false); 
    		} else {
    		    startResultActivity(resultString);
    		}
        }
    }
	
	private void playBeepAndVibrate() {
		// Plays sound key 1, the same key initBeepManager passes to loadSound. The vibration lasts
		// 200 ms.
		playBeep(1, 0);
		if (vibrateEnabled) {
			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		    vibrator.vibrate(200);
		}
	}
	
    @Override
    public void fillStaticUIData() {
        
    }
    
    @Override
    public void loadData() {
        amount = getIntent().getStringExtra("amount");
        supportedModes = getIntent().getStringExtra("supported_mode_list");
    }

    @Override
    public void onClick(View v) {
    	if(v.getId() == R.id.iv_jd_back){
    		// Sets the static reset flag on InpuntAmountActivity before closing, as
    		// returnToPayment does in the result screen.
    		InpuntAmountActivity.needReset = true;
    		finish();
    	}
    }
	
	@Override
    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

	@Override
    public Handler getHandler() {
        return decodeHandler;
    }

	@Override
    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }
	
	/** 初始化窗口视图 */
	private void initViews() {
	    viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        // Cleared again so that onResume, which runs after onCreate, installs the surface callback
        // instead of opening the camera on a surface that does not exist yet.
        hasSurface = false;
        amountView = (TextView) findViewById(R.id.tv_amount);
        supportedListView = (LinearLayout) findViewById(R.id.supported_list_view);
        nameView = (TextView) findViewById(R.id.tv_name);
        jdBackView = (ImageView)findViewById(R.id.iv_jd_back);
        // The amount is shown exactly as received; for example, "12.50" becomes "￥ 12.50".
        amountView.setText("￥ " + amount);
        jdBackView.setOnClickListener(this);
        initViewStyle();
        addSupportedPayModes();
        
    }
	
	private void initViewStyle() {
	    ActionBar mActionBar = getSupportActionBar(); 
        mActionBar.hide();
        nameView.setText("扫一扫收款");
        
        viewfinderView.setFrameColor(this.getResources().getColor(R.color.green));
        viewfinderView.setLineDrawable(R.drawable.scanning_line);
        amountView.setTextColor(this.getResources().getColor(R.color.green));
	}
	
	private void addSupportedPayModes() {	    
	    try {
	        // A null extra adds no logos. Otherwise the extra must be a JSON array of objects,
	        // each with 支付方式, LOGO and 可用标识 strings. A JSONException stops the loop, and entries
	        // added before the bad one stay added.
	        if (supportedModes != null) {
	            JSONArray modeList = new JSONArray(supportedModes);
	            for (int i = 0; i < modeList.length(); i++) {
	                JSONObject item = (JSONObject) modeList.get(i);
	                String type = item.getString("支付方式");
	                String logoUrl = item.getString("LOGO");
	                String status = item.getString("可用标识");
	                // Only status "1" counts. For two entries flagged "1" and "0", one mode name
	                // and one logo are added.
	                if ("1".equals(status)) {
	                    supportedPayModes.add(type);
	                    addPayLogo(logoUrl);
	                }
	            }
	        }
	    } catch (JSONException ex) {
            ex.printStackTrace();
        }
	}
	
    private void addPayLogo(String payLogoUrl) {

        AppUtils.logMessage("payLogoUrl = " + payLogoUrl);

        if (TextUtils.isEmpty(payLogoUrl)) {
            // 如果没有返回logo，则不添加
            return;
        }
        
        ImageView logoImage = new ImageView(this);
        // Offline, the bundled weixin drawable is used instead of the remote logo. Online, the
        // placeholder icon shows while loading, for an empty URI and on failure, and loaded images
        // are cached in memory and on disk.
        if (!NetworkRequest.isNetworkAvailable(QRCMasterPayActivity.this)) {
            logoImage.setImageResource(R.drawable.weixin);
        } else { // 网络可访问
            // 显示图片的配置
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.icon_function_load)
                    .showImageForEmptyUri(R.drawable.icon_function_load)
                    .showImageOnFail(R.drawable.icon_function_load)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();

            ImageLoader loader = ImageLoader.getInstance();
            loader.init(ImageLoaderConfiguration.createDefault(QRCMasterPayActivity.this));

            loader.displayImage(payLogoUrl, logoImage, options);
        }
                
        LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        logoParams.gravity = Gravity.CENTER_VERTICAL;
        // A 10-pixel start margin separates each logo from the view before it in
        // supportedListView.
        logoParams.setMargins(10, 0, 0, 0);
        supportedListView.addView(logoImage, logoParams);
    }

    /**
     * 初始化相机
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            // If opening the driver throws an IOException or RuntimeException, the method returns
            // without a decode handler. No scanning runs until a later initCamera call succeeds.
            CameraManager.getInstance().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        // Only one CaptureActivityHandler exists at a time. onPause clears it.
        if (decodeHandler == null) {
            decodeHandler = new CaptureActivityHandler(this, this, decodeFormats, characterSet);
        }
    }
	
	private void startResultActivity(String qrcResult) {		
		Intent intent = new Intent(QRCMasterPayActivity.this, QRCMasterPayResultActivity.class);
		// The result screen reads the amount, the QR text under AppConfig.EXTRA_QR_CODE, and the
		// mode list. This screen then finishes, so going back from the result does not return to
		// the scanner.
		intent.putExtra("amount", amount);
		intent.putExtra(AppConfig.EXTRA_QR_CODE, qrcResult);
		intent.putStringArrayListExtra("supported_pay_modes", supportedPayModes);
		startActivity(intent);
		MobclickAgent.onEvent(this, "pay_capture");
		finish();
    }
	
	public void playBeep(int who, int track) {
		// Creates the BeepManager lazily if none exists, although onCreate already builds one.
		if (beepManager == null) {
    		initBeepManager();
    	}
		beepManager.playSound(who, track);
	}

    public void initBeepManager() {
        beepManager = new BeepManager(this);
        beepManager.loadSound(R.raw.beep, 1);
    }
    
}
