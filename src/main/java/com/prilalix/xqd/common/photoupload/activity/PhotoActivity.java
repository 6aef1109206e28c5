/*
 * Runs a photo-capture screen for one task: photos are sorted into buckets described by a JSON
 * list, added from the system camera or a gallery pick, uploaded, and the task is then submitted.
 * loadData finds a group gid, either saved in preferences under the user code plus task sequence
 * or parsed from the list request. The group JSON is stored and re-read through the group DAO,
 * parsed into buckets, and refreshUI builds one grid per bucket. Each capture path writes files,
 * inserts a row through the photo DAO, reads it back by file sign and posts it to the main-looper
 * handler with what = 1. Uploads run on the application's pool and chain through uploadNext, and
 * the complete button checks counts and upload status before submitting.
 */
package com.prilalix.xqd.common.photoupload.activity;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prilalix.common.activity.BaseActivity;
import com.prilalix.common.capture.util.StorageUtils;
import com.prilalix.common.request.NetworkRequest;
import com.prilalix.common.request.RequestBuilder;
import com.prilalix.common.tools.AppConfig;
import com.prilalix.common.tools.AppUtils;
import com.prilalix.common.tools.DialogUtils;
import com.prilalix.common.tools.FileUtil;
import com.prilalix.common.tools.SecurePrefs;
import com.prilalix.data.ProfileBean;
import com.prilalix.shanghuban.R;
import com.prilalix.xqd.QDPayPluginApp;
import com.prilalix.widget.QdGridView;
import com.prilalix.xqd.common.photoupload.adapter.PhotoGridAdapter;
import com.prilalix.xqd.common.photoupload.manager.PhotoManager;
import com.prilalix.xqd.common.photoupload.model.PhotoBucket;
import com.prilalix.xqd.common.photoupload.model.PhotoItem;
import com.prilalix.xqd.common.photoupload.upload.UploadBroadcastReceiver;
import com.umeng.analytics.MobclickAgent;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 拍摄照片上传功能入口
 */
public class PhotoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Emptied and refilled by buildGroupGridView with one inflated title-plus-grid view per
	 * bucket, in groupList order.
	 */
	private LinearLayout groupContainer;
	//完成
	private Button completeButton;
	//显示底部
	RelativeLayout footLayout;
	//拍照
	private Button takePhotoButton;
	//上传
	private Button uploadButton;
	//取消
	private Button cancelButton;
	
	//跟各个页面对应的view
	private View[] groupTitleViews;
	
	/**
	 * gridViews and groupAdapters are parallel to groupList: index i is bucket i. They are created
	 * only in buildGroupGridView, so they are null until group data has loaded.
	 */
	private QdGridView[] gridViews;
	private PhotoGridAdapter[] groupAdapters;
	
	//加载中视图
	private View loadingView;

	/**
	 * Set by hasEnoughStorage only when it finds more than 10 MB free; otherwise it keeps its
	 * previous value, which starts as null.
	 */
	private String photoDir;
	
	/**
	 * Created and registered in registerUploadReceiver and unregistered in onDestroy.
	 */
	private UploadBroadcastReceiver uploadReceiver;
	/**
	 * Buckets parsed from the group JSON. Their positions are the indexes used by the view arrays
	 * and by the status and progress methods.
	 */
	private ArrayList<PhotoBucket> groupList;
	
	//应用程序   全局定义
	QDPayPluginApp app;
	//上傳請求Gid/接收Gid请求
	String groupGid = "";
	/**
	 * Passed unchanged to every insertPhoto call here, so stored photos carry its current value.
	 */
	String groupNo = "";
	/**
	 * Stored as the group index on each photo inserted by this activity. It starts at 0 and none
	 * of the methods here reassign it.
	 */
	int groupIndex = 0;
	
	/**
	 * -1 means no photo; onActivityResult skips the cancelled-preview refresh in that case.
	 */
	int pendingPhotoId = -1;

	/**
	 * Decoded in fillStaticUIData and drawn over each system-camera photo in processCameraPhoto.
	 */
	private Bitmap waterMarkBitmap;

	/**
	 * Also saved in preferences under "syscamera", so processCameraPhoto can recover the path when
	 * this field is empty after the camera returns.
	 */
	private String cameraPath = "";
	
	//清空菜单项
	MenuItem clearMenuItem;
	
	//用户编号     // 会话
	String userCode = "";
	/**
	 * Session ticket read from preferences in loadData and sent with the submit request.
	 */
	private String userTicket = "";
	
	//任务序号
	private String numberSequence = "";
	
	//当前任务信息
	ProfileBean taskBean;
	/**
	 * Toast text shown by buildGroupGridView when no buckets were parsed.
	 */
	private String dataErrorMsg = "数据有误";

	/**
	 * Bound to the main looper so the messages the save methods post are handled on the UI thread.
	 */
	Handler handler = new  ActivityHandler(this, Looper.getMainLooper());

	/**
	 * Deletes only when the file exists; the boolean result of delete is not checked.
	 */
	public static void deleteFile(File file) {
		if (file.exists()) {
			file.delete();
		}
	}
	//拍照方法
	private void takePhoto(String gid, String numberSequence){
		// hasEnoughStorage also sets photoDir, which the path below depends on.
		if(hasEnoughStorage()){
			
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Name from the current time: with the pattern's "sss", 14:05:07 becomes "1405007", so
			// the name ends "...1405007.jpg".
			String fileName = "upload_"+ new SimpleDateFormat("yyyyMMddHHmmsss").format(new Date()) +".jpg";
			this.cameraPath = photoDir+"/"+fileName;
			// Persisting the path lets processCameraPhoto fall back to it when cameraPath is
			// empty.
			SecurePrefs.putString(this, "syscamera", cameraPath);
			File cameraFileDir = new File(photoDir, fileName);
			// EXTRA_OUTPUT makes the camera app write the full image to this file. Request code 3
			// sends the result to processCameraPhoto.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFileDir));
			startActivityForResult(intent, 3);
		
		}else{
			Toast.makeText(this, "没有足够的存储空间，请清理手机存储", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Handles request code 2. The file sign and size are taken from the upload file, and the
	 * preview path fills both path slots after it.
	 */
	private void handlePreviewResult(Intent data) {
		String previewPath = data.getStringExtra("preview_path");
		String uploadPath = data.getStringExtra("upload_path");
		String fileSign = FileUtil.getFileSign(uploadPath);
		
		long length = new File(uploadPath).length();
		
		PhotoManager.getInstance(this).getPhotoDao().insertPhoto("",
				groupIndex,uploadPath, previewPath, previewPath,	groupGid, groupNo,
				fileSign, (int) length, "qdimg");
		
		// Reads the row back by the sign just stored, so the handler message carries the item as
		// the DAO returns it.
		PhotoItem info = PhotoManager.getInstance(this).getPhotoDao().findPhotoByFileSign(fileSign);
		Message msg = new Message();
		msg.obj = info;
		msg.what = 1;
		handler.sendMessage(msg);
	}

	// 处理gid
	private void handleGidResponse(String result) {
		// If parsing fails, groupGid keeps its earlier value; from loadData that value is "", so
		// nothing below runs.
		try {
			JSONObject json = new JSONObject(result);
			groupGid = json.getString("拍照请求GID");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// When no gid is obtained, loadGroupData is not called, so refreshUI never runs and the
		// loading view stays visible.
		if( null != groupGid && !"".equals(groupGid)){
			
			// Key example: user code "u1" and sequence "7" give "u17group_gid". loadData and
			// clearGroupPhotos use the same key.
			SecurePrefs.putString(this, userCode + numberSequence +"group_gid", groupGid);
			//将获取的gid存储入数据库
			PhotoManager.getInstance(this).getGroupDao().insertGroup(userCode, groupGid, "", result);
			// Re-reads the JSON just stored under this gid instead of parsing the response
			// directly.
			loadGroupData(groupGid);
		}
	}

	private void loadGroupData(String gid) {
		
		// Empty or null JSON skips parsing, but refreshUI still runs. With groupList then null,
		// buildGroupGridView shows dataErrorMsg.
		String result = PhotoManager.getInstance(this).getGroupDao().queryGroupJson(gid);
		AppUtils.logMessage("result；"+result);
		if( null != result && !"".equals(result)){
			//解析照片分组数据
			parseGroupList(result);
		}
		//数据加载到本地之后调用页面的方法填充页面
		refreshUI();
	}

	private void initActionBar() {
		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.setIcon(null);
		actionbar.setTitle("拍摄照片");
		actionbar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
	}

	/**
	 * The new list is assigned before the loop, so a JSON error partway through leaves the buckets
	 * parsed so far. A missing "结果列表" array leaves the previous groupList in place.
	 */
	private void parseGroupList(String result) {
		try {
			JSONObject json = new JSONObject(result);
			JSONArray array = json.getJSONArray("结果列表");
			groupList = new ArrayList<PhotoBucket>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				PhotoBucket group = new PhotoBucket();
				group.setCode(obj.getString("照片名称"));
				// The same "照片名称" value is both the bucket code and the filter for its stored
				// photos.
				String photoName = obj.getString("照片名称");
				group.setDisplayName(obj.getString("显示名称"));
				group.setMinCount(obj.getInt("最小数量"));
				group.setMaxCount(obj.getInt("最大数量"));
				group.setCameraType(obj.getString("相机类型"));
				// Saved on each bucket so refreshGroup can requery its photos from the bucket
				// alone.
				group.setGroupGid(groupGid);
				//过滤图片类型
				group.setPhotos(PhotoManager.getInstance(this).getPhotoDao()
						.queryPhotos(photoName,groupGid));
				groupList.add(group);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	//数据加载完毕方法调用
	private void refreshUI() {
		// Builds the adapters that updateProgress, updatePhotoStatus and markUploadError index
		// into, then registers for the upload broadcasts.
		AppUtils.logMessage("fillUIOK");
		//数据加载完毕之后  跟每个项目对应的view   都布局到页面上
		buildGroupGridView();
		//注册上传广播
		registerUploadReceiver();
		completeButton.setVisibility(View.VISIBLE);
		// A per-gid "complete" flag is consumed here: it is reset to false, the complete button is
		// hidden, and the grid of the first pending photo is refreshed.
		if (SecurePrefs.getBoolean(this,groupGid+ "complete", false)) {
			SecurePrefs.putBoolean(this,groupGid + "complete", false);
			completeButton.setVisibility(View.GONE);
			PhotoItem info = PhotoManager.getInstance(this).getPhotoDao().findPending(groupGid);
			AppUtils.logMessage("infobean = "+info);
			if(info!=null)
				refreshGroup(info.getGroupIndex());
		}
		loadingView.setVisibility(View.GONE);
	}

	private String requestGroupList() {
		
		// The built request string is what handleGidResponse parses as JSON in loadData.
		String req = RequestBuilder.buildCertificateCaptureListRequest(taskBean.getPhotoTypes());
		AppUtils.logMessage("获取拍照列表 result:"+req);
		return req;
	}
	/*
	 * 可用存储空间大于10M时设置照片目录
	 */
	private boolean hasEnoughStorage(){
		boolean flag = false;
		// Available size is divided by 1024 twice and must exceed 10. Only on success is photoDir
		// pointed at the save path.
		if (StorageUtils.getAvailableSize()/ 1024 / 1024 >10) {
			this.photoDir = StorageUtils.getSavePath(this);
			flag = true;
		}
		return flag;
	}

	public void registerUploadReceiver() {
		uploadReceiver = new UploadBroadcastReceiver();
		// Upload events for all three actions go to an UploadCallback bound to this activity.
		uploadReceiver.setUploadListener(new UploadCallback(this));
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.net.xcs.intent.action.upload_process");
		filter.addAction("cn.net.xcs.intent.action.upload_process_complete");
		filter.addAction("cn.net.xcs.intent.action.upload_process_fail");
		filter.setPriority(Integer.MAX_VALUE);
		registerReceiver(uploadReceiver, filter);
		
	}

	//刷新指定分组的图片
	public void refreshGroup(int index) {
		// Only the upper bound is checked, so a negative index reaches groupList.get.
		if (index < groupAdapters.length ) {
			
			PhotoBucket group = groupList.get(index);
			List<PhotoItem> items = PhotoManager.getInstance(this).getPhotoDao().queryPhotos(group.getCode(), group.getGroupGid());
			// Adds an add-button placeholder while under the maximum. Example: max 3 with 2 stored
			// shows 3 cells, the last being the placeholder; with 3 stored there is none.
			if (items.size() < group.getMaxCount()) {
				//添加拍照占位项
				PhotoItem info = new PhotoItem();
				info.setAddButton(true);
				info.setFileSign("filesign");
				info.setPhotoName(group.getCode());
				items.add(info);
			}
			//相片添加进去  因为此处是   局部刷新   清空list中原本图片
			groupAdapters[index].items.clear();
			groupAdapters[index].items.addAll(items);
			groupAdapters[index].notifyDataSetChanged();
		}
	}
	//相机返回的图片数据
	public void saveCaptureData(Intent data) {
		byte[] uploadImgdata = data.getByteArrayExtra("uploadImgdata");
		byte[] previewImgdata = data.getByteArrayExtra("previewImgdata");
		
		// Without upload bytes nothing is written or inserted.
		if( null != uploadImgdata && uploadImgdata.length > 0){
			// Two separate random UUIDs name the .qdimg file and the preview .jpg.
			String qdimgfile = AppUtils.randomUuid()+".qdimg";
			String dirpath = StorageUtils.getSavePath(this);
			//图片缓存实体名   采用UUID
			String jpgfile = dirpath +"/"+ AppUtils.randomUuid()+".jpg";
			//创建新的file
			File newFile = new File(dirpath + "/" +qdimgfile);
			//判断文件是否存在	
			if (newFile.exists()) {
				//如果存在  就删掉
				newFile.delete();
			}
			
			try {
				//创建流   创建File指定路径
				File imageFile = new File(dirpath,qdimgfile);
				
				OutputStream output = new FileOutputStream(imageFile);
				DataOutputStream dataout = new DataOutputStream(output);
				// File layout: the 10-byte ASCII header, a 4-byte big-endian length from writeInt,
				// then the image bytes. A 2000-byte image gives a 2014-byte file.
				String file_head = "QDIMG_DATA";
				//写入头文件标示
				dataout.write(file_head.getBytes());
				// 写入文件大小
				dataout.writeInt(uploadImgdata.length);
				//写入图片文件
				dataout.write(uploadImgdata);
				//关闭流
				output.close();
				// DataOutputStream writes straight through without buffering, so closing the file
				// stream first loses no bytes.
				dataout.close();
			}catch (FileNotFoundException e) {
				e.printStackTrace();
				// Returning here means no row points at a partly written .qdimg file.
				return;
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			
			
			
			try {
				// The preview is optional; jpgfile is stored on the row below whether or not this
				// block writes it.
				if(null != previewImgdata && previewImgdata.length > 0)
				{
					
					FileOutputStream photoOutput = new FileOutputStream(jpgfile);
					//写入图片文件
					photoOutput.write(previewImgdata);
					photoOutput.close();
				}
			} catch (Exception e) {
				// A failed preview write is only logged, and the row is still inserted.
				e.printStackTrace();
			}
			
			//获取fileSign
			String fileSign = FileUtil.getFileSign(dirpath+"/"+qdimgfile);
			//获取图片文件大小
			long length = new File(dirpath+"/"+qdimgfile).length();
			
			// The sign and size come from the .qdimg file; the jpg path fills both preview slots
			// and the type is "qdimg".
			PhotoManager.getInstance(this).getPhotoDao().insertPhoto("", groupIndex, dirpath+"/"+qdimgfile, jpgfile, jpgfile, groupGid, groupNo, fileSign, (int) length, "qdimg");
			PhotoItem info = PhotoManager.getInstance(this).getPhotoDao().findPhotoByFileSign(fileSign);
			Message msg = new Message();
			msg.obj = info;
			msg.what = 1;
			handler.sendMessage(msg);
		}
		
	}
	//相册选择界面返回
	public void saveAlbumBitmap(Bitmap bitmap) {
		// hasEnoughStorage already sets photoDir when it returns true.
		if (hasEnoughStorage()) {
			if (photoDir == null) {
				photoDir = StorageUtils.getSavePath(this);
			}
			String nameTime = new SimpleDateFormat("yyyyMMddHHmmsss").format(new Date());
			String thumbnailFileName = "thumbnail_" + nameTime + ".jpg";
			String uploadFileName = "upload_" + nameTime + ".jpg";
			
			String thumbnailFile = photoDir + "/" + thumbnailFileName;
			String uploadDir = photoDir + "/" + uploadFileName;
			
			try {
				FileOutputStream thumbnailOut = new FileOutputStream(
						thumbnailFile);
				// Quality 5 of 100 keeps the thumbnail small; the full image is written separately
				// below.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 5, thumbnailOut);
				thumbnailOut.close();
				//缩略图文件sign加时间
				String signNameTime = FileUtil.getFileSign(thumbnailFile) + nameTime;
				
				long length = new File(thumbnailFile).length();
				AppUtils.logMessage("filesign:"+signNameTime);
				// 保存原图
				new SaveBitmapThread(this,signNameTime, bitmap, uploadDir, bitmap).start();
								
				// The thumbnail path fills all three path slots, with type "jpg".
				PhotoManager.getInstance(this).getPhotoDao().insertPhoto("", groupIndex,thumbnailFile, thumbnailFile, thumbnailFile, groupGid, groupNo, signNameTime, (int) length, "jpg");
				PhotoItem info = PhotoManager.getInstance(this).getPhotoDao().findPhotoByFileSign(signNameTime);
				Message msg = new Message();
				msg.obj = info;
				msg.what = 1;
				handler.sendMessage(msg);
			} catch (Throwable e) {
				e.printStackTrace();
				showToast("存储异常");
			}
		} else {
			showToast("没有足够的存储空间，请清理手机存储");
		}
	}
	//单个照片更新
	public void uploadPhoto(PhotoItem info) {
		
		// Marks the photo's cell as status 0 in its group's adapter; its group index must be
		// within groupAdapters.
		updatePhotoStatus(info.getFileSign(), 0, info.getGroupIndex());
		
		// Records the sign in the application's upload map; uploadNext removes it when that upload
		// ends.
		app.getUploadHash().put(info.getFileSign(), info.getFileSign());
		// 图片队列传入线程池
		startUpload(info);
	}
	//显示大图单个查看界面
	public void showPreview(PhotoItem info, int adapterIndex) {
		// Request code 4. onActivityResult refreshes currentAdapterIndex on "uploadDelete" and
		// uploads the photo by id on "uploadKeep".
		Intent intent = new Intent();
		intent.setClass(this, PhotoUploadPrieviewActivity.class);
		intent.putExtra("imgPath", info.getImagePath());
		intent.putExtra("id", info.getId());
		intent.putExtra("imgtype", info.getImageType());
		intent.putExtra("currentAdapterIndex", adapterIndex);
		startActivityForResult(intent, 4);
	}
	// 处理拍照后的图片
	public void processCameraPhoto(String data) {
		// Called only to set photoDir when it is still null.
		if (null == this.photoDir) {
			hasEnoughStorage();
		}
		String filePath;
		// An empty path falls back to the saved "syscamera" value, defaulting to the current
		// cameraPath.
		if (null == data || ("").equals(data)) {
			filePath = SecurePrefs.getString(this, "syscamera", cameraPath);
		} else {
			filePath = data;
		}
		String nameTime = new SimpleDateFormat("yyyyMMddHHmmsss").format(new Date());
		String thumbnailFileName = "thumbnail_" + nameTime + ".jpg";

		String thumbnailFile = photoDir + "/" + thumbnailFileName;
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 2;
		
		// Decoded with bounds 480 by 800 and then overlaid with the watermark; the options object
		// above is not passed to it.
		Bitmap bm = AppUtils.decodeFileScaled(filePath, 480, 800);
		bitmap = AppUtils.overlayBitmap(bm, waterMarkBitmap);
		FileOutputStream thumbnailOut = null;
		try {
			// Overwrites the camera's original file with the watermarked JPEG at quality 80, so
			// the stored and uploaded file is the processed one.
			thumbnailOut = new FileOutputStream(new File(filePath));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, thumbnailOut);
			thumbnailOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		File thumbnail = new File(photoDir, thumbnailFileName);
		try {
			FileOutputStream out = new FileOutputStream(thumbnail);
			// The row is inserted only if the thumbnail compresses successfully; otherwise just a
			// log line is written.
			if (bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out)) {
				out.flush();
				out.close();
				
				// The sign and size are taken from the overwritten original, not the thumbnail.
				String fileSign = FileUtil.getFileSign(filePath);
				long length = new File(filePath).length();
				
				PhotoManager.getInstance(this).getPhotoDao().insertPhoto("", groupIndex, filePath, 
						filePath, thumbnailFile, groupGid,groupNo, fileSign, 
						(int) length, "jpg");
				PhotoItem info = PhotoManager.getInstance(this).getPhotoDao().findPhotoByFileSign(fileSign);
				AppUtils.logMessage("infoBean    "+info.getFileSign());
								
				Message msg = new Message();
				msg.obj = info;
				msg.what = 1;
				handler.sendMessage(msg);
			}else{
				AppUtils.logMessage("保存失败");
			}
		} catch (Throwable e) {
			AppUtils.logMessage("存储异常");
			e.printStackTrace();
			Toast.makeText(this, "存储异常", Toast.LENGTH_SHORT).show();
		}

	}
	//标记上传失败
	public void markUploadError(String filesign, int position) {
		// position is the bucket index into groupAdapters, as in the next two methods.
		groupAdapters[position].markUploadError(filesign);
	}

	//改變图片状态
	public void updatePhotoStatus(String fileSign, int status, int position) {
		
		groupAdapters[position].updateStatus(fileSign, status);
	}

	//刷新进度条progress   进度和状态吗
	public void updateProgress(String fileSign, int progress, int packageCount, int position) {
		
		groupAdapters[position].updateProgress(fileSign, progress, packageCount);
	}

	// 生成图片分组视图
	public void buildGroupGridView() {
		AppUtils.logMessage("buildGroupGridView");
		// With no buckets the arrays are not created and only the error toast is shown.
		if (null != groupList && groupList.size() != 0) {
			
			// new一个view的集合，然后遍历action照片list的长度，然后循环布局
			groupTitleViews = new View[groupList.size()];
			gridViews = new QdGridView[groupList.size()];
			
			groupAdapters = new PhotoGridAdapter[groupList.size()];
			
			for (int i = 0; i < groupTitleViews.length; i++) {
				
				final PhotoBucket group = groupList.get(i);
				// 每次布局一个包含标题和布局的一个生成的view
				groupTitleViews[i] = inflateGroupView();
				//获取到标题
				TextView bar = (TextView) groupTitleViews[i].findViewById(R.id.title);
				//获取view中的layout
				LinearLayout linearLayout = (LinearLayout) groupTitleViews[i].findViewById(R.id.LinearLayout_2);
				// Gives each bucket's inner layout an id equal to its index, 0 to n-1.
				linearLayout.setId(i);
				//设置标题
				bar.setText(group.getDisplayName());
				List<PhotoItem> items = new ArrayList<PhotoItem>();
				items = groupList.get(i).getPhotos();
				
				//如果集合大于0   那么删除按钮可见
				if( items.size() > 0)
				{
					// 删除按钮   取决于数据源
					if( null != clearMenuItem){
						// The clear item is shown once any bucket has photos, but only if the
						// options menu already exists.
						clearMenuItem.setVisible(true);
					}
					
				}
				//不足最大数量时添加拍照占位项
				if (items.size() < group.getMaxCount() ) {
					PhotoItem info = new PhotoItem();
					info.setAddButton(true);
					info.setFileSign("filesign");
					items.add(info);
				}
				

				gridViews[i] = (QdGridView)groupTitleViews[i].findViewById(R.id.gridView_photo);
				// The tag holds the bucket index for the click listeners attached below.
				gridViews[i].setTag(i);
				groupAdapters[i] = new PhotoGridAdapter(this);
				groupAdapters[i].setItems(items);
				groupAdapters[i].setBucket(group);
				groupAdapters[i].setSelectedIndex(i);
				gridViews[i].setAdapter(groupAdapters[i]);
				gridViews[i].setOnItemClickListener(new PhotoItemClickListener(this));
				gridViews[i].setOnItemLongClickListener(new PhotoItemLongClickListener(this));
			}
			// Old group views are removed first, so rebuilding does not stack duplicates.
			groupContainer.removeAllViews();
			//把集合的view内数据都布局到新生成的布局中
			for (int i = 0; i < groupTitleViews.length; i++) {
				groupContainer.addView(groupTitleViews[i]);
			}
		} else {
			//没有数据
			showToast(dataErrorMsg);
		}
		
	}
	//刷新指定分组
	public void notifyGroupChanged(int index) {
		
		// Same upper-bound-only check as refreshGroup.
		if (index < groupAdapters.length) {
			groupAdapters[index].notifyDataSetChanged();
		}
	}

	
	 // 图片上传队列 保存在线程池
	public synchronized void startUpload(PhotoItem info) {
		//图片队列创建
    	UploadThread uthread = new UploadThread(this,info);
    	// With no pool, the upload thread is created but never run.
    	if(app.getPool()!=null){
    			app.getPool().execute(uthread);
    	}
   }
	// 上传结束后移出队列，继续上传下一张
	public void uploadNext(String fileSign) {
		// Removing the finished sign first keeps the upload map limited to uploads in progress.
		if( app.getUploadHash().containsKey(fileSign))
			app.getUploadHash().remove(fileSign);
		
		// Picks the next pending photo of the current gid. uploadPhoto queues it, and the chain
		// stops when findPending returns null.
		PhotoItem info = PhotoManager.getInstance(this).getPhotoDao().findPending(groupGid);
		if ( null != info){
			uploadPhoto(info);
		}
	}
	//加载分组布局
	public View inflateGroupView() {
		LayoutInflater inflater = getLayoutInflater();
		// A null parent means the root's layout params are not applied until the view is added to
		// groupContainer.
		return inflater.inflate(R.layout.photo_title_view, null);
	}
	/**
	 * Deletes each photo's image file, then forgets the saved gid so the next loadData requests a
	 * fresh list. It also deletes the group's rows and resets the complete flag.
	 */
	public void clearGroupPhotos() {
		List<PhotoItem> infoList = PhotoManager.getInstance(this).getPhotoDao()
				.queryPhotosByGroup(groupGid);
		for (PhotoItem info : infoList) {
			PhotoActivity.deleteFile(new File(info.getImagePath()));
		}

		SecurePrefs.remove(this,userCode + numberSequence +"group_gid");
		PhotoManager.getInstance(this).getPhotoDao()
				.deleteGroup(groupGid);
		
		SecurePrefs.putBoolean(this,groupGid+ "complete", false);
	}

	@Override
	public void fillStaticUIData() {

		// Watermark scaled with the same 480 by 800 bounds used for camera photos.
		waterMarkBitmap = AppUtils.decodeResourceScaled(this, R.drawable.bitmap_water, 480, 800);
		loadingView = findViewById(R.id.lodingView);
		// Stays visible until refreshUI hides it after the group data is drawn.
		loadingView.setVisibility(View.VISIBLE);
		footLayout = (RelativeLayout) findViewById(R.id.rl_foot);
		footLayout.setVisibility(View.GONE);
		groupContainer = (LinearLayout) findViewById(R.id.LinearLayout_1);

		completeButton = (Button) findViewById(R.id.btnPhotoComplete);
		// Hidden until refreshUI shows it.
		completeButton.setVisibility(View.GONE);
		completeButton.setOnClickListener(this);
		takePhotoButton = (Button)findViewById(R.id.btn_takephoto);
		uploadButton = (Button)findViewById(R.id.btn_upload);
		cancelButton = (Button)findViewById(R.id.btn_cancel);
		takePhotoButton.setOnClickListener(this);
		uploadButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	@Override
	public void loadData() {

		
		Intent intent = getIntent();
		

		userCode =SecurePrefs.getString(getActivity(), getString(R.string.user_code), "");
		userTicket = SecurePrefs.getString(getActivity(), getString(R.string.user_ticket), "");
		
		numberSequence = intent.getStringExtra("numberSequence");
		taskBean = (ProfileBean)intent.getSerializableExtra("taskBean");
		
		// Key built as in handleGidResponse: user code followed by task sequence followed by
		// "group_gid".
		groupGid = SecurePrefs.getString(this, userCode + numberSequence +"group_gid","");
		AppUtils.logMessage("group_gid:--->>>"+ groupGid);
		//判断gid是否为空    若为空则从交易中获取相册列表  （分组信息）
		if (null != groupGid && !"".equals(groupGid)) {

			loadGroupData(groupGid);
		} else {
			handleGidResponse(requestGroupList());
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes: 1 capture bytes, 2 preview result, 3 system camera, 4 photo preview, 200
		// gallery pick. Each branch runs only on RESULT_OK except the cancelled-preview branch.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			saveCaptureData(data);
		} else if (requestCode == 2 && resultCode == RESULT_OK) {
			handlePreviewResult(data);
		} else if (requestCode == 4 && resultCode == RESULT_OK) {
			String method = data.getStringExtra("uploadMethod");
			if ("uploadDelete".equals(method)) {
				int adapterIndex = data.getIntExtra("currentAdapterIndex", 0);
				refreshGroup(adapterIndex);
			} else if ("uploadKeep".equals(method)) {
				int id = data.getIntExtra("id", 0);
				if (id != 0) {
					PhotoItem info = PhotoManager.getInstance(this).getPhotoDao().findPhotoById(id);
					uploadPhoto(info);
				}
			}
		}else if(requestCode == 4 && resultCode == RESULT_CANCELED){
			// On a cancelled preview, the photo's grid is redrawn unless its upload status is 1.
			if (pendingPhotoId!=-1) {
				PhotoItem info=PhotoManager.getInstance(this).getPhotoDao().findPhotoById(pendingPhotoId);
				if(info.getUploadStatus()!=1){
					notifyGroupChanged(info.getGroupIndex());
				}
			}
		} else if (requestCode == 3 && resultCode == RESULT_OK) {
			// If the activity was recreated, cameraPath is empty here, and processCameraPhoto then
			// reads the path saved in preferences.
			processCameraPhoto(cameraPath);
		}else if (requestCode == 200 && resultCode == RESULT_OK) {
			AppUtils.logMessage("相册中返回");
			Uri result = data.getData();
			ContentResolver resolver = getContentResolver();
			Bitmap bitMap = null;
			try {
				// Decodes the full-size picture. Throwable is caught, so an out-of-memory error
				// ends in a toast instead of a crash.
				bitMap = MediaStore.Images.Media.getBitmap(resolver, result);
				saveAlbumBitmap(bitMap);
			} catch (Throwable e) {
				e.printStackTrace();
				showToast("图片太大，保存失败，请选择2M以内");
				
			}

		}
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.btn_takephoto:{
			// Each footer button hides the footer first.
			footLayout.setVisibility(View.GONE);
			takePhoto(groupGid, "");
			break;
		}
		case R.id.btn_upload:{				
			footLayout.setVisibility(View.GONE);
			// 系统选取照片Activity实现
			Intent i = new Intent(
					Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			// Only JPEG content is offered; the pick returns under request code 200.
			i.setType("image/jpeg");
			startActivityForResult(i, 200);
			break;
		}
		case R.id.btn_cancel:{
			footLayout.setVisibility(View.GONE);
			break;
		}
		case R.id.btnPhotoComplete:
			// The per-gid complete flag blocks a second submission.
			if(SecurePrefs.getBoolean(this, groupGid+"complete", false)){
				showToast("已经提交过无须重复提交");
				break;
			}
			// 没有拍照任何图片    不允许操作
			List<PhotoItem> all = PhotoManager.getInstance(this)
					.getPhotoDao().queryPhotosByGroup(groupGid);
			if(all.size()==0)
			{
				showToast("请拍摄照片以后再提交");
				break;
			}
			//必须照片个数超出最小数量
			for (int i = 0; i < groupList.size(); i++) {
				PhotoBucket group = groupList.get(i);
				List<PhotoItem> items = PhotoManager.getInstance(this).getPhotoDao()
						.queryPhotos(group.getCode(), groupGid);
				
				if (group.getMinCount() > items.size()) {
					showToast("【" +group.getCode() + "】缺少照片");
					return;
				}
			}			
			// 状态为2 就是上传成功
			for (int i = 0; i < groupList.size(); i++) {
				PhotoBucket group = groupList.get(i);
				List<PhotoItem> list = PhotoManager.getInstance(this)
						.getPhotoDao().queryPhotos(group.getCode(), groupGid);
				for (PhotoItem info : list) {
					// A single photo not at status 2 in any bucket stops the submission.
					if (info.getUploadStatus() != 2) {
						showToast("【"+group.getCode()+"】图片还没上传完");
						// 图片还没上传完
						
						return;
					} 
				}
			}	
			
			// Only the dialog's confirm path, through StartUploadCallback, leads on to the submit
			// request.
			DialogUtils.showAlertDialog(PhotoActivity.this, "提示",
					"上传之后将不能修改或删除图片", "确认", "取消",
					// 请求上传服务(上传交易请求GID)
					new StartUploadCallback(this), true);
			break;
		default:
			break;
		}
		
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.logMessage("PhotoActivity");
		setContentView(R.layout.photo_view);
		// The application object supplies the thread pool and upload map used by startUpload and
		// uploadPhoto.
		app = (QDPayPluginApp)this.getApplication();
		initActionBar();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		
		clearMenuItem = menu.add("清空");
		MenuItemCompat.setShowAsAction(clearMenuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
		clearMenuItem.setOnMenuItemClickListener(new DeleteMenuListener(this));
		// Hidden until buildGroupGridView finds stored photos.
		clearMenuItem.setVisible(false);
		return true;
	}

	@Override
	protected void onDestroy() {
		// The null check and reset keep this from unregistering a receiver that was never
		// registered or was already removed.
		if (uploadReceiver != null) {
			unregisterReceiver(uploadReceiver);
			uploadReceiver = null;
		}

		super.onDestroy();
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			flag = true;
			break;
		default:
			flag = super.onOptionsItemSelected(item);
			break;
		}
		return flag;
	}
	//确认删除对话框
	final void showClearConfirm() {
		// Confirmation goes to ClearCancelListener bound to this activity.
		DialogUtils.showAlertDialog(this, "提示",
				"清空以后需要重新拍摄", "确认", "取消", new ClearCancelListener(this), true);
	}

	@Override
	public void onPause() {		
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	// 请求上传服务(上传交易请求GID)
	final void submitTaskRequest() {
		NetworkRequest request = NetworkRequest.create(getActivity(), getClass().getName());
		
		String req ;
		String ver = "";
		
		AppUtils.logMessage(" taskBean.getPhotoType()："+taskBean.getPhotoType());
		// A task name containing either keyword selects the adjust request and its service name;
		// any other name uses the take-photos request with an empty last argument.
		if(taskBean.getTaskName().contains("调单")  || taskBean.getTaskName().contains("巡检"))
		{
			req = RequestBuilder.buildAdjustSingleRequest(this, userCode, userTicket, taskBean.getTaskName(), groupGid, taskBean.getOrderNo(), taskBean.getPhotoType());
			ver = "merchantAdjustSingleService";
		}
		else
		{
			req = RequestBuilder.buildTakePhotosRequest(this, userCode, userTicket, taskBean.getTaskName(), groupGid, taskBean.getOrderNo(),"");
			ver = "merchantTakePhotosService";
		}
		request.setUrl(AppConfig.serverUrl);
		AppUtils.logMessage(ver+" req");
		// 30 × 1000 = 30000 ms.
		request.setTimeout(30*1000);
		// Responses go to MerchantAdjustResponseListener and failures to ErrorResponseListener,
		// both bound to this activity.
		request.send(req, ver, "10000010008", userCode,
				new MerchantAdjustResponseListener(this), new ErrorResponseListener(this));
	}

	
}
