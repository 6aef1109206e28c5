/*
 * Hosts a web page in a WebView and connects it to the device camera and contact picker. Page
 * script calls the "demo" bridge, which sets flag and launches the system camera into a
 * timestamped file under save_path. onActivityResult then starts a worker thread that shrinks the
 * photo, base64-encodes it and hands a javascript: URL to handlerDialog, which runs it on the main
 * thread. A picked contact is turned into JSON and passed to onGetSelectContactListener. flag,
 * save_path and sysCameraUploadPath must be set before the camera starts, and nowUrl, updated by
 * onPageFinished, decides what the back key does.
 */
package com.prilalix.common.webview.nanjing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.prilalix.common.activity.BaseActivity;
import com.prilalix.common.capture.util.StorageUtils;
import com.prilalix.common.tools.AppUtils;
import com.prilalix.common.tools.DialogUtils;
import com.prilalix.common.tools.SecurePrefs;
import com.prilalix.common.webview.js.QDJavaScript;
import com.prilalix.shanghuban.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.bither.util.NativeUtil;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi") 
public class NanjingWaterBorrowedActivity extends BaseActivity {
    WebView mWebView;
	
	/**
	 * Request code matched in onActivityResult; contactFlag is passed unchanged as the first
	 * argument of the page's contact callback.
	 */
	public static final int SELECT_CONTACT_CODE = 81;//选择联系人
	public static String contactFlag = "";
	private Handler mHandler;
	private String userNo;//用户号
	/**
	 * Read after the camera returns: 0 calls setIDPhotoFront, 1 calls setOutsidePhoto, and any
	 * other value calls setInsidePhoto.
	 */
	private int flag = 0;//上传照片标记 --- 0：正面   1：外部照   2：内部照

	private String save_path;	//照片目录
    /**
     * OPEN_DIALOG and CLOSE_DIALOG are message codes for handlerDialog; any other what value is
     * treated as an image size in bytes.
     */
    private final int OPEN_DIALOG = 1; //正在上传照片对话框
    private static final int CLOSE_DIALOG = -1;	//关闭对话框
    public int CAPTURESYS = 55;	//照相请求码
    private String url = "https://app.example/ygylserver/ygyl/html/agreement.html?webversion=2&os=android&userID=";
    String nowUrl = "";
    private String sysCameraUploadPath =""; 	//系统照相图片本地存放路径
    //处理对话框
    private Handler handlerDialog = new Handler(){
        // Created during field initialisation with no Looper, so it is bound to the main thread
        // that constructs the activity; this lets the worker thread in compressAndUploadImage
        // reach the dialog and the WebView safely.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case OPEN_DIALOG:
                    DialogUtils.showProgressDialog(NanjingWaterBorrowedActivity.this, "图片上传中...");
                    break;
                case CLOSE_DIALOG:
                    DialogUtils.dismissProgressDialog();
                    // A non-empty string in obj is loaded as a URL, so a javascript: URL runs a
                    // page function; a null or empty obj only closes the dialog.
                    if(msg.obj != null){
                        String url = (String)msg.obj;
                        if(!"".equalsIgnoreCase(url)){
                            mWebView.loadUrl(url);
                        }
                    }
                    break;
                default:
                    // For example, what = 204800 shows 200 (kilobytes, integer division).
                    int imageSize = msg.what/1024;
                    Toast.makeText(NanjingWaterBorrowedActivity.this, "图片的大小：" + imageSize, Toast.LENGTH_SHORT).show();
                    break;
            }
        }

    };

    /**
     * Divides twice by 1024 and needs strictly more than 10, so exactly 10 fails. save_path is
     * assigned only on success, and gotoSystemCamera relies on this call to fill it before
     * building the file path.
     */
    private boolean checkAvailableSize() {
        boolean isAvailable = false;
        long diskFree = StorageUtils.getAvailableSize() / 1024 / 1024;
        if (diskFree > 10) {// 至少要10M
            save_path = StorageUtils.getSavePath(this);
            isAvailable = true;
        }
        return isAvailable;
    }

    /**
     *  系统相机图片压缩上传
     */
    final void compressAndUploadImage(){
        // Runs on the worker thread started in onActivityResult, so the progress dialog is opened
        // through handlerDialog rather than directly.
        handlerDialog.sendEmptyMessage(OPEN_DIALOG);
        // Every ".jpg" in the path is replaced, e.g. ".../upload_x.jpg" becomes
        // ".../upload_x2.jpg".
        String newFilePath = sysCameraUploadPath.replace(".jpg", "2.jpg");
        AppUtils.logMessage("sysCameraUploadPath = " + sysCameraUploadPath);
        AppUtils.logMessage("newFilePath = " + newFilePath);

        try {
            FileInputStream fileInputStream = new FileInputStream(sysCameraUploadPath);
            BitmapFactory.Options options = new BitmapFactory.Options();
    		   options.inTempStorage = new byte[100 * 1024];
    		   options.inPreferredConfig = Bitmap.Config.RGB_565;   	
    		   options.inPurgeable = true;
    		   // Decodes at a quarter of the width and height. For example, 4000x3000 becomes
    		   // 1000x750, which at 2 bytes per RGB_565 pixel is about 1.5 MB.
    		   options.inSampleSize = 4;
    		   options.inInputShareable = true;
            Bitmap bitmapx = BitmapFactory.decodeStream(fileInputStream, null, options);
            fileInputStream.close();
            zipPhoto(bitmapx, newFilePath);
        } catch (Throwable e) {
            e.printStackTrace();
            AppUtils.logMessage("eeeeee");
        }

        String url ="";
        // flag was set by the bridge method before the camera opened, so it picks the page setter
        // for the photo just taken.
        if(flag == 0){
            url = "javascript:setIDPhotoFront('data:image/JPEG;base64," + bitmaptoString(newFilePath) +"')";
        }else if(flag == 1){
            url = "javascript:setOutsidePhoto('data:image/JPEG;base64," + bitmaptoString(newFilePath) +"')";
        }else {
            url = "javascript:setInsidePhoto('data:image/JPEG;base64," + bitmaptoString(newFilePath) +"')";
        }

        // Both files are deleted once the base64 text is in url, so no photo stays on disk.
        File oldfile = new File(sysCameraUploadPath);
        File newfile = new File(newFilePath);
        if(oldfile.exists()){
            oldfile.delete();
        }
        if(newfile.exists()){
            newfile.delete();
        }

        AppUtils.logMessage("url" + url);
        // The URL goes back through handlerDialog because the WebView may only be used on the main
        // thread.
        Message msg = new Message();
        msg.what = CLOSE_DIALOG;
        msg.obj = url;
        handlerDialog.sendMessage(msg);
    }

    /**
     * Decodes at full size with default options; returns null when the URI cannot be opened.
     */
    private Bitmap decodeUriAsBitmap(Uri uri){
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

	class DemoJavaScriptInterface {

        private Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        DemoJavaScriptInterface(Context c, Handler mHandler) {
            mContext = c;
        }

        /**
         * 返回app
         */
        @JavascriptInterface
        public void backToApp() {
            // Closes the hosting activity, not just the page.
            finish();
        }

        /**
         * 联系客服
         */
        @JavascriptInterface
        public void callService(final String phone) {
            		// ACTION_DIAL opens the dialer with the number filled in; it does not place
            		// the call. phone is appended to "tel:" as given.
            		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phone));
            		mContext.startActivity(intent);
        }

        /**
         * 获取身份证正面照
         */
        @JavascriptInterface
        public void getIDPhotoFrontFromAndroid() {
            // Each getter sets flag before launching the camera so the result reaches the matching
            // page setter.
            flag = 0;
            gotoSystemCamera();
        }

        /**
         * 获取内部照
         */
        @JavascriptInterface
        public void getInsidePhotoFromAndroid(){
            flag = 2;
            gotoSystemCamera();
        }

        /**
         * 获取外部照
         */
        @JavascriptInterface
        public void getOutsidePhotoFromAndroid(){
            flag = 1;
            gotoSystemCamera();
        }
    }

    /**
     * 系统相机
     */
    public void gotoSystemCamera() {
        // The space check must run first because it sets save_path, which the file path below
        // depends on.
        if (!checkAvailableSize()) {
            Toast.makeText(this, "没有足够的存储空间，请清理手机存储", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);//启动照相预览
            //存储路径和文件名
            SimpleDateFormat ft = new SimpleDateFormat(
                 "yyyyMMddHHmmsss");
            String cameraFileName = "upload_" +ft.format(new Date())+".jpg";
            // Kept in a field so compressAndUploadImage can find the file after the camera
            // returns; "output" is the key of MediaStore.EXTRA_OUTPUT, telling the camera where to
            // write.
            sysCameraUploadPath = save_path+"/"+cameraFileName;
            //存储到指定文件夹
            intent.putExtra("output", Uri.fromFile(new File(save_path, cameraFileName)));
            startActivityForResult(intent, CAPTURESYS);
        }
    }

	
	/**
	 * Handles two results: the contact picker (SELECT_CONTACT_CODE) and the system camera
	 * (CAPTURESYS). A cancelled result does nothing in either case.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == SELECT_CONTACT_CODE){	//选择联系人
			if(resultCode == RESULT_OK){
				Uri contactData = data.getData();
	            // moveToFirst puts the cursor on the picked contact row, which getContactPhone
	            // reads without moving it.
	            Cursor cursor = managedQuery(contactData, null, null, null, null);
	            cursor.moveToFirst();
	            final String contactPhone = getContactPhone(cursor);
	            mHandler.post(new Runnable() {
	                public void run() {
	            		// contactPhone is JSON such as {"name":"A","phone":"123"}, placed inside
	            		// single quotes as the second argument.
	            		String url = "javascript:onGetSelectContactListener('"+contactFlag+"', '"+contactPhone+"')";
	            		AppUtils.logMessage("url = " + url);
	                    mWebView.loadUrl(url);
	                }
	            });
			}
		}else if(requestCode == CAPTURESYS) {//系统相机
            if (resultCode == RESULT_OK && resultCode == RESULT_OK) {
                // Decoding, compression and file work run off the main thread; the result returns
                // through handlerDialog.
                new Thread() {
                    @Override
                    public void run() {
                        compressAndUploadImage();//压缩并上传
                    }
                }.start();
            }
        }
	}
	
	/**
	 * Builds {"name":...,"phone":...} for the contact at the cursor's current row. The phone rows
	 * are looked up by the contact's _ID. Each row overwrites "phone", so with two numbers only
	 * the second is kept; a contact with no number yields only "name".
	 */
	private String getContactPhone(Cursor cursor) {

        JSONObject object=new JSONObject(); //不要将此JsonObject对象提到for托中
        String phoneResult = "";
        try {
        	int nameFieldColumnIndex  = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
        	phoneResult = cursor.getString(nameFieldColumnIndex);
            object.put("name", phoneResult);
            int phoneCount = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
            if (phoneCount > 0) {
                String userId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                Cursor phone = getContentResolver().query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "contact_id=" + userId, null, null);
                if (phone.moveToFirst()) {
                    for (; !phone.isAfterLast(); phone.moveToNext()) {
                        phoneResult = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));
                        try {
                            object.put("phone", phoneResult);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (!phone.isClosed()) {
                    phone.close();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }
	
	/**
	 * 图片压缩
	 */

	 public static void zipPhoto(Bitmap bitmap,String imageFilePath)
	 {
		  // Any old file at the target path is deleted first. NativeUtil writes the bitmap at
		  // quality 30, and the bitmap is then recycled, so callers must not use it afterwards.
		  // Errors are logged, not thrown.
		  File f = new File(imageFilePath);
	      if (f.exists()) {
	    	  f.delete();
	      }
	      try {
		    	NativeUtil.compressBitmap(bitmap, 30, f.getAbsolutePath(), true);
		       if (bitmap != null&&!bitmap.isRecycled())
		       {
		    	   bitmap.recycle();
		       }
		   }
		catch (Throwable e) {
			 AppUtils.logMessage("-----Throwable----------");
			 e.printStackTrace();
		}
	 }
	 /**
      * 方法说明：Bitmap格式的图片压缩后转换成String类型
      * @参数：@param bitmap要转化的bitmap对象
      * @参数：@return
      * @返回值：String 转化后的String类型的图片
      */
     public String bitmaptoString(Bitmap bitmap){ 
             //将Bitmap转换成字符串 
             StringBuffer buffer = new StringBuffer();
            // Encodes as JPEG at quality 100. NO_WRAP leaves out line breaks, which would
            // otherwise split the string when it is placed in a javascript: URL. Unlike the other
            // overload, it does not recycle the bitmap.
            ByteArrayOutputStream bStream=new ByteArrayOutputStream(); 
             bitmap.compress(Bitmap.CompressFormat.JPEG,100,bStream);
             try{
            	 bStream.flush();
            	 bStream.close();
            	 buffer.append(Base64.encodeToString(bStream.toByteArray(), Base64.NO_WRAP));
             }catch(IOException e){
            	 e.printStackTrace();
             } 
             return buffer.toString();
     }
     
     /**
      * Decodes the already compressed file at full size (no inSampleSize), re-encodes it as JPEG
      * at quality 90 and returns the base64 text with no line breaks. Any failure, including a
      * missing file, returns "".
      */
     public String bitmaptoString(String imageFilePath){ 
         //将Bitmap转换成字符串 
         StringBuffer buffer = new StringBuffer();
         
        try {
               FileInputStream fileInputStream = new FileInputStream(imageFilePath);
               BitmapFactory.Options options = new BitmapFactory.Options();
      		   options.inTempStorage = new byte[100 * 1024];
      		   options.inPreferredConfig = Bitmap.Config.RGB_565;   	
      		   options.inPurgeable = true;
      		   options.inInputShareable = true;
               Bitmap bitmap = BitmapFactory.decodeStream(fileInputStream, null, options);
               fileInputStream.close();
               ByteArrayOutputStream bStream=new ByteArrayOutputStream(); 
               bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bStream);
               buffer.append(Base64.encodeToString(bStream.toByteArray(), Base64.NO_WRAP));
               if (bitmap != null&&!bitmap.isRecycled())
		       {
		    	   bitmap.recycle();
		       }
         } catch (Throwable e) {
                e.printStackTrace();
           }   
         return buffer.toString();
 }
	
	/**
	 * 处理返回键
	 */
    @Override
    public void onBackPressed() {
    	// A current URL containing "index.html" closes the activity at once, even if there is
    	// history. Otherwise the back key steps back through WebView history, then falls back to
    	// the default.
    	AppUtils.logMessage("nowUrl = " + nowUrl);
    	if(nowUrl.indexOf("index.html")!=-1){
    		finish();
    	}else if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
        
    }

	@Override
	public void fillStaticUIData() {
		
	}

	@Override
	public void loadData() {
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
		
		// With no network the WebView is never set up, so mWebView and mHandler stay null; the
		// back and home handlers check mWebView for null.
		if(!AppUtils.isNetworkConnected(NanjingWaterBorrowedActivity.this)){
			Toast.makeText(NanjingWaterBorrowedActivity.this,"请检查网络是否连接！", Toast.LENGTH_SHORT).show();
		}else{

			final ProgressBar progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		    // The progress bar stays hidden; loading is shown with a progress dialog instead.
		    progressBar1.setVisibility(View.GONE);
		    
			mWebView = (WebView) findViewById(R.id.webview);
			WebSettings webSettings = mWebView.getSettings();
			webSettings.setSupportZoom(true); // 支持缩放
	        webSettings.setBuiltInZoomControls(true);
	        webSettings.setDefaultTextEncodingName("utf-8");//设置编码格式
	        webSettings.setJavaScriptEnabled(true);
	        webSettings.setDomStorageEnabled(true);//开启 DOM storage API 功能
	        webSettings.setAppCacheMaxSize(1024 * 1024 * 8);//设置缓冲大小，我设的是8M
	        String cacheDirPath = getApplicationContext().getCacheDir().getAbsolutePath();
	        webSettings.setAppCachePath(cacheDirPath);
	        webSettings.setAllowFileAccess(true);
	        webSettings.setAppCacheEnabled(true);
	        // setMixedContentMode exists only from API 21, hence the version check.
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // 适配5.0不允许http和https混合使用情况
	        	try {
					webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
				} catch (Exception e) {
					e.printStackTrace();
				}	            
	        }
	        
	        // onPageStarted shows the loading dialog, and onPageFinished or onReceivedError
	        // dismisses it. onPageFinished also records nowUrl for onBackPressed.
	        mWebView.setWebViewClient(new WebViewClient(){

				@Override
				public void onPageFinished(WebView view, String url) {
					AppUtils.logMessage("url = " + url);
					nowUrl = url;
					DialogUtils.dismissProgressDialog();
				}

	            @Override
	            public void onPageStarted(WebView view, String url, Bitmap favicon) {
	                super.onPageStarted(view, url, favicon);
	                progressBar1.setVisibility(View.GONE);
                    DialogUtils.showProgressDialog(NanjingWaterBorrowedActivity.this, "加载中...");
	            }
	            
	            @Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					Toast.makeText(NanjingWaterBorrowedActivity.this, description, Toast.LENGTH_SHORT).show();
					DialogUtils.dismissProgressDialog();
					super.onReceivedError(view, errorCode, description, failingUrl);
				}	            
	        });

	        mWebView.setWebChromeClient(new WebChromeClient(){
	           public void onProgressChanged(WebView view, int progress) {
	            	super.onProgressChanged(view, progress);
	            }
	        });
	        mHandler = new Handler();
	        // Page script reaches these objects as window.demo and window.qdjs; both get the
	        // mHandler created just above.
	        mWebView.addJavascriptInterface(new DemoJavaScriptInterface(NanjingWaterBorrowedActivity.this, mHandler), "demo");
	        mWebView.addJavascriptInterface(new QDJavaScript(NanjingWaterBorrowedActivity.this, mHandler, mWebView), "qdjs");
	        // The stored user code, or "" if there is none, is appended after "userID=" along with
	        // "&channel=1". For example, "123" gives "...userID=123&channel=1".
	        userNo = SecurePrefs.getString(NanjingWaterBorrowedActivity.this,getString(R.string.user_code),"");
	        url += userNo + "&channel=1";
	        mWebView.loadUrl(url);//加载服务器url
		}
	}
	
           
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// The home button steps back through WebView history without the index.html check used by
    	// onBackPressed; the superclass handler still runs afterwards.
    	switch (item.getItemId()) {
			case android.R.id.home:
				if (mWebView != null) {
		            if (mWebView.canGoBack()) {
		            	mWebView.goBack();
		            } else {
		                super.onBackPressed();
		            }
		        } else {
		            finish();
		        }
				break;
		default:
			break;
		}
        return super.onOptionsItemSelected(item);
    }
}
