/*
 * Lets the user photograph items into groups defined by a server photo list, keeps each photo as a
 * row in a local database, uploads every photo on the application's thread pool, and submits the
 * group when all uploads are done. loadData reuses a group gid saved in SecurePrefs or requests a
 * new list; fetchGroupInfo parses the stored group JSON into photoGroups, and refreshUi builds one
 * titled grid and adapter per group and registers the upload receiver. Photos arrive through
 * activity results 1 (byte extras), 2 (edited files) and 3 (system camera). Each path inserts a
 * row with groupGid, groupCode and uploadSeq, reads it back by file sign and posts what=1 to
 * uiHandler. groupAdapters, gridViews and groupViews share one index per group, matching
 * photoGroups.
 */
package com.prilalix.index.more;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.prilalix.shanghuban.R;
import com.prilalix.xqd.QDPayPluginApp;
import com.prilalix.widget.QdGridView;
import com.prilalix.xqd.common.photoupload.adapter.PhotoGridAdapter;
import com.prilalix.xqd.common.photoupload.manager.PhotoManager;
import com.prilalix.xqd.common.photoupload.model.PhotoBucket;
import com.prilalix.xqd.common.photoupload.model.PhotoItem;
import com.prilalix.xqd.common.photoupload.activity.PhotoUploadPrieviewActivity;
import com.prilalix.xqd.common.photoupload.upload.UploadBroadcastReceiver;
import com.umeng.analytics.MobclickAgent;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选取拍照的界面
 */
public class SelectTakePictures extends BaseActivity implements View.OnClickListener {
	/**
	 * 通用信息组
	 */
	private ActionBar actionBar;

	/**
	 * Application object that owns the upload hash and thread pool used by startUpload and
	 * startUploadTask.
	 */
	QDPayPluginApp pluginApp;

	/**
	 * Decoded once in fillStaticUIData and overlaid onto every system-camera photo in
	 * saveCameraPhoto.
	 */
	private Bitmap watermarkBitmap;

	/**
	 * This array and the two below are created together in buildGroupViews, with one slot per
	 * photoGroups entry, so index i always means group i.
	 */
	private View[] groupViews; // 分组标题

	private QdGridView[] gridViews; // 网格

	private PhotoGridAdapter[] groupAdapters; // 数据源

	private LinearLayout groupContainer;

	private Button completeButton;//完成

	private EditText receiptNameInput;

	/**
	 * Rebuilt by parseGroupList and still null before it succeeds; onClick and refreshGroup index
	 * it by group position.
	 */
	private ArrayList<PhotoBucket> photoGroups;//集合存放所有task的集合

	/**
	 * groupGid keys the prefs flags and every photo query; both values are written into each
	 * inserted photo row.
	 */
	String groupGid = "";//每组id
	String groupCode = "";//每组code

	/**
	 * Passed unchanged as the seq argument of every insertPhoto call.
	 */
	int uploadSeq = 0;//上传序号

	/**
	 * -1 means no photo is pending; only the cancelled preview result reads it.
	 */
	int pendingPhotoId = -1;//记录等待编辑的照片id
	/**
	 * 用于拍照时使用的成员变量
	 */
	private String photoDir;
	/**
	 * Chosen in takePhoto; it is also saved under "syscamera" so saveCameraPhoto can recover it if
	 * this field is empty when the camera returns.
	 */
	private String cameraPhotoPath = "";

	String userCode = "";
	private String userTicket = "";
	/**
	 * Prefix, together with userCode, of the prefs key holding the saved group gid.
	 */
	private String groupKey = "";

	/**
	 * Shown by buildGroupViews when no groups were parsed.
	 */
	private String dataErrorMsg = "数据有误";//提示数据错误信息

	/**
	 * 上传广播
	 */
	private UploadBroadcastReceiver uploadReceiver;

	/**
	 * 上传进度、完成、失败、提交成功和重新加载（2到6）的处理
	 */
	SelectTakePicturesHandler eventHandler = new SelectTakePicturesHandler(this, Looper.getMainLooper());

	/**
	 * UI事务操作：刷新状态并开始上传
	 */
	Handler uiHandler = new Handler(Looper.getMainLooper()){
		// The steps run in this order: markUploadError on the group, startUpload (which sets
		// status 0, records the key and queues the task), and then a reload from the database. The
		// photo's seq is the index into groupAdapters, so it must be the group's position.
		// Codes 2 to 6 go to eventHandler.
		public void handleMessage(android.os.Message msg) {
			if (msg.what != 1) {
				eventHandler.handleMessage(msg);
				return;
			}
			// The row just inserted and read back by file sign.
			PhotoItem infoBean = (PhotoItem) msg.obj;

			markUploadError(infoBean.getFileSign(),infoBean.getGroupIndex());
			startUpload(infoBean);
			refreshGroup(infoBean.getGroupIndex());
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_select_take_pictures);
		// The cast only works when the application class is QDPayPluginApp; otherwise a
		// ClassCastException is thrown here.
		pluginApp = (QDPayPluginApp) getApplication();
		initActionBar();
	}

	/**
	 * 初始化顶部导航栏
	 */
	private void initActionBar() {
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setTitle(R.string.tv_task_select_take_pictures);//设置标题
		actionBar.setIcon(null);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ationbar_bg));
	}

	/**
	 * 相应选项菜单按钮。
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){ 
		case android.R.id.home:	
			// The up arrow simply closes the screen; returning true consumes the event.
			finish(); 
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		// The receiver exists only after refreshUi ran, so the check avoids unregistering one that
		// was never registered.
		if(uploadReceiver != null){
			unregisterReceiver(uploadReceiver);
			uploadReceiver = null;
		}
		super.onDestroy();
	}

	//刷新分组
	void refreshGroup(int adapterIndex){
		// Indexes at or beyond the number of groups are ignored.
		if(adapterIndex<groupAdapters.length){

			PhotoBucket tag = photoGroups.get(adapterIndex);
			// Reloads from the database instead of reusing the adapter's list, so rows deleted or
			// added elsewhere show up.
			List<PhotoItem> items = PhotoManager.getInstance(this)
					.getPhotoDao()
					.queryPhotos(tag.getCode(), tag.getGroupGid());

			// The add cell is appended only below the group's maximum: with maxCount 3 and 2
			// stored photos the grid shows 3 cells, the last being the add button; with 3 photos
			// it shows no add cell.
			if (items.size()<tag.getMaxCount()) {
				PhotoItem item = new PhotoItem();
				item.setAddButton(true);
				item.setFileSign("filesign");
				item.setPhotoName(tag.getCode());
				items.add(item);
			}
			// Clearing and refilling keeps the same list instance the adapter already holds.
			groupAdapters[adapterIndex].items.clear();
			groupAdapters[adapterIndex].items.addAll(items);
			groupAdapters[adapterIndex].notifyDataSetChanged();
		}
		
	}
	 

	/**
	 * 处理编辑之后的上传请求
	 * @param data
	 */
	private void handleUploadedImage(Intent data){
		// Both paths come back from the activity started with request code 2.
		String previewImgPath = data.getStringExtra("preview_path");
		String uploadImgPath = data.getStringExtra("upload_path");

		// This sign is the key used to read the row back right after the insert.
		String fileSign = FileUtil.getFileSign(uploadImgPath);
		File f = new File(uploadImgPath);
		// The file length is cast to int, which holds sizes up to Integer.MAX_VALUE bytes.
		int size = (int)f.length();
		PhotoManager.getInstance(this)
		.getPhotoDao()
		.insertPhoto("", uploadSeq, uploadImgPath, previewImgPath, previewImgPath,this.groupGid, groupCode, fileSign,size, "qdimg");
		PhotoItem infoBean = PhotoManager.getInstance(this).getPhotoDao().findPhotoByFileSign(fileSign);

		// Posting instead of calling directly runs the mark, upload and reload steps on the main
		// looper after this result handler returns.
		android.os.Message msg = new android.os.Message();
		msg.obj = infoBean;
		msg.what = 1;
		uiHandler.sendMessage(msg);
	}
	/**
	 * 开始上传
	 */
	private void startUpload(PhotoItem infoBean){
		//采用uploadkey作为区分
		updateUploadStatus(infoBean.getFileSign(),0,infoBean.getGroupIndex());
		// The upload hash maps the file sign to itself; retryUpload removes that entry before
		// restarting.
		pluginApp.getUploadHash().put(infoBean.getFileSign(), infoBean.getFileSign());
		//每次上传一张照片
		startUploadTask(infoBean);
	}

	/**
	 * 编辑图片
	 * @param infoBean 图片bean
	 * @param pos
	 */
	void openPreview(PhotoItem infoBean ,int pos) {
		Intent i = new Intent();
		i.setClass(SelectTakePictures.this, PhotoUploadPrieviewActivity.class);
		i.putExtra("imgPath", infoBean.getImagePath());
		i.putExtra("id", infoBean.getId());
		i.putExtra("imgtype", infoBean.getImageType());
		// Echoed back as currentAdapterIndex in the result so refreshGroup reloads the right grid;
		// the result arrives with request code 4.
		i.putExtra("currentAdapterIndex", pos);
		startActivityForResult(i, 4);
	}

	/**
	 * 删除数据文件
	 * @param file
	 */
	private static void deleteFile(File file) {   
		// The outcome of delete is not checked.
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * 保存group_gid 到shareprefencen
	 * @param respXml
	 */
	private void saveGroupGid(String respXml) {
		try {
			JSONObject jo=new JSONObject(respXml);
			// If the key is missing or parsing fails, groupGid keeps its earlier value; on the
			// loadData path that is empty, so nothing is saved and no UI is built.
			groupGid=jo.getString("拍照请求GID");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(groupGid!= null && !"".equals(groupGid)){
			// Same key that loadData reads and clearGroupData removes.
			SecurePrefs.putString(SelectTakePictures.this, userCode + groupKey + "group_gid", groupGid);
			//保存到数据库 并且解析
			PhotoManager.getInstance(this)
			.getGroupDao()
			.insertGroup(userCode, groupGid, "", respXml);

			fetchGroupInfo(groupGid);
		}
	}

	/**
	 * 刷新各个分组对应的状态
	 * @param uploadKey 单张图片对应的uploadkey
	 * @param groupIndex 对应所在组
	 */
	void markUploadError(String uploadKey,int groupIndex) {
		// groupIndex is used without a bounds check, unlike refreshGroup.
		groupAdapters[groupIndex].markUploadError(uploadKey);
	}
	/**
	 * 刷新状态
	 * @param uploadKey 单张图片对应的uploadkey
	 * @param status 状态
	 * @param id 对应所在组
	 */
	private void updateUploadStatus(String uploadKey,int status,int id) {
		// id is the group index, not a photo id.
		groupAdapters[id].updateStatus(uploadKey, status);
	}

	/**
	 * 刷新界面
	 * @param uploadKey 单张图片对应的uploadkey
	 * @param currentSize 当前上传数量
	 * @param totalSize 总上传数量
	 * @param id adapter所在索引
	 */
	final void updateUploadProgress(String uploadKey,int currentSize,int totalSize,int id) {
		groupAdapters[id].updateProgress(uploadKey, currentSize, totalSize);
	}

	/**
	 * 手机拍照
	 * @param uploadKey 文件名称
	 * @param code 相册code
	 */
	void takePhoto(String uploadKey,String code) {
		// ensureStorage also sets photoDir, which the file path below depends on.
		if(this.ensureStorage()){
			// 跳转到系统拍照页面
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The "sss" field pads seconds to three digits, so names are unique only to the
			// second.
			DateFormat df = new SimpleDateFormat("yyyyMMddHHmmsss");
			// 准备存放拍照得到的图片的文件
			String fileName = "upload_" + df.format(new Date()) + ".jpg";
			cameraPhotoPath = this.photoDir + "/" + fileName;

			// Persisted so saveCameraPhoto can still find the file if the cameraPhotoPath field is
			// empty when the result arrives.
			SecurePrefs.putString(SelectTakePictures.this, "syscamera",cameraPhotoPath);

			File file = new File(this.photoDir, fileName);
			Uri uri = Uri.fromFile(file);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			// The result comes back as request code 3.
			startActivityForResult(intent, 3);
		}else{
			Toast.makeText(this, "没有足够的存储空间，请清理手机存储", Toast.LENGTH_SHORT).show();
		}


	}

	/**
	 *
	 * @param requestCode 请求码
	 * @param resultCode 结果码
	 * @param data 数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes: 1 byte extras, 2 edited files, 3 system camera, 4 preview; except a
		// cancelled preview, only RESULT_OK results are handled.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			//自有相机
			saveCapturedPhotos(data);
		}
		else if(requestCode == 2 && resultCode == Activity.RESULT_OK){
			handleUploadedImage(data);
		}
		else if(requestCode == 4 && resultCode == Activity.RESULT_OK){

			String mMethod = data.getStringExtra("uploadMethod");
			if("uploadDelete".equals(mMethod)){
				// A missing extra defaults to 0, the first group.
				int adapterIndex = data.getIntExtra("currentAdapterIndex", 0);
				refreshGroup(adapterIndex);
			}
			else if("uploadKeep".equals(mMethod)){
				//重新进行上传

				int id = data.getIntExtra("id", 0);
				// An id of 0 is treated as no photo.
				if(id != 0){
					PhotoItem infoBean = PhotoManager.getInstance(this).getPhotoDao().findPhotoById(id);
					startUpload(infoBean);
				}
			}

		}else if(requestCode == 4 && resultCode == Activity.RESULT_CANCELED){
			// pendingPhotoId holds a photo id, and -1 means none. The grid is redrawn only when that
			// photo's status is not 1.
			if(pendingPhotoId != -1){
				PhotoItem infoBean = PhotoManager.getInstance(this).getPhotoDao().findPhotoById(pendingPhotoId);
				if(infoBean.getUploadStatus() != 1){
					notifyGroupChanged(infoBean.getGroupIndex());
				}
			}
		}
		else if (requestCode == 3 && resultCode == Activity.RESULT_OK) {

			// If the field is empty, saveCameraPhoto falls back to the path saved in prefs.
			saveCameraPhoto(cameraPhotoPath);
		}


	}


	/**
	 * 刷新组
	 * @param id
	 */
	void notifyGroupChanged(int id){
		// Same bound rule as refreshGroup.
		if(id < groupAdapters.length){
			groupAdapters[id].notifyDataSetChanged();
		}

	}

	/**
	 * 自有相机拍照获取途径
	 * @param data
	 */
	private void saveCapturedPhotos(Intent data) {
		// Byte extras from the activity started with request code 1.
		byte[] uploadImgBytes = data.getByteArrayExtra("uploadImgdata");
		byte[] previewImgBytes = data.getByteArrayExtra("previewImgdata");

		// Nothing is stored when the upload bytes are missing or empty.
		if(uploadImgBytes !=null && uploadImgBytes.length > 0){
			String newFileName = AppUtils.randomUuid();
			String path = StorageUtils.getSavePath(SelectTakePictures.this);
			// The preview file gets its own random UUID, separate from the .qdimg name.
			String targetobscuredPath = path + "/" + AppUtils.randomUuid() + ".jpg";

			File targetFile = new File(path + "/" + newFileName + ".qdimg");
			if (targetFile.exists()){
				targetFile.delete();
			}

			// 将浏览图(bitmap) 写入磁盘 涂鸦后的照片写入磁盘
			try {
				File file = new File(path, newFileName + ".qdimg");

				OutputStream os = new FileOutputStream(file);
				DataOutputStream dos = new DataOutputStream(os);
				// Layout: the marker's bytes, a 4-byte big-endian length, then the image bytes;
				// 1000 image bytes give a 10 + 4 + 1000 = 1014-byte file.
				String formatChar = "QDIMG_DATA";
				dos.write(formatChar.getBytes());
				dos.writeInt(uploadImgBytes.length);
				dos.write(uploadImgBytes);
				// DataOutputStream adds no buffer here, so closing the underlying stream first
				// loses no data.
				os.close();
				dos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// A write failure returns before any database row is created.
				return;
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			try{
				// A failed preview write is only logged; the row is still inserted with the
				// preview path.
				if(previewImgBytes !=null && previewImgBytes.length > 0){
					FileOutputStream fos = new FileOutputStream(targetobscuredPath);
					fos.write(previewImgBytes);
					fos.close();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			// 将拍的照片添加数据库，执行上传
			String fileSign = FileUtil.getFileSign(path + "/" + newFileName + ".qdimg");

			File f = new File(path + "/" + newFileName + ".qdimg");
			int size = (int)f.length();

			PhotoManager.getInstance(this)
			.getPhotoDao()
			.insertPhoto("", uploadSeq, path + "/" + newFileName + ".qdimg", targetobscuredPath, targetobscuredPath, groupGid, groupCode, fileSign, size, "qdimg");
			PhotoItem infoBean = PhotoManager.getInstance(this).getPhotoDao().findPhotoByFileSign(fileSign);


			android.os.Message msg = new android.os.Message();
			msg.obj = infoBean;
			msg.what = 1;
			uiHandler.sendMessage(msg);
		}
	}


	/**
	 * 上传图片
	 * @param infoBean
	 */
	synchronized void startUploadTask(PhotoItem infoBean) {
		// When the pool is null nothing is queued, and the photo keeps the status startUpload set.
		Runnable run = new PhotoUploadThread(SelectTakePictures.this,infoBean);
		if(pluginApp.getPool() != null){
			pluginApp.getPool().execute(run);
		}
	}

	/**
	 * 获得组图信息
	 * @param gid 组gid
	 */
	private void fetchGroupInfo(String gid) {
		// Reads the JSON that saveGroupGid stored for this gid.
		String groupJson = PhotoManager.getInstance(this)
				.getGroupDao()
				.queryGroupJson(gid);

		AppUtils.logMessage("result；"+groupJson);
		if(groupJson != null && !"".equals(groupJson)){
			parseGroupList(groupJson);
		}
		// Runs even without JSON; buildGroupViews then shows the data error because photoGroups is
		// null.
		refreshUi();
	}

	/**
	 * 刷新UI界面
	 */
	private void refreshUi() {
		AppUtils.logMessage("fillUIOK");

		//获取拍照列表之后生成分组布局单元 然后填充各个组件
		buildGroupViews();
		// Registered only after the grids exist, so callbacks find adapters to update.
		registerUploadReceiver();

		completeButton.setVisibility(View.VISIBLE);
		//分组任务提交之后清空原数据 然后取当前的数据显示
		if(SecurePrefs.getBoolean(SelectTakePictures.this, groupGid + "complete", false)){
			SecurePrefs.putBoolean(SelectTakePictures.this, groupGid + "complete", false);
			completeButton.setVisibility(View.GONE);
			//获得group中的第一条数据
			PhotoItem infoBean = PhotoManager.getInstance(this).getPhotoDao().findPending(groupGid);
			AppUtils.logMessage("infobean = " + infoBean);
			if(infoBean != null){
				refreshGroup(infoBean.getGroupIndex());
			}
		}
	}

	/**
	 * 解析JSON 获取组集合
	 * @param xmlPhotoList
	 */
	private void parseGroupList(String xmlPhotoList) {

		try {
			JSONObject jo=new JSONObject(xmlPhotoList);
			JSONArray ja=jo.getJSONArray("结果列表");
			// The list is replaced only after the array is found; an exception midway leaves only
			// the groups parsed so far.
			photoGroups = new ArrayList<PhotoBucket>();
			for(int i=0;i<ja.length();i++){
				JSONObject temp=ja.getJSONObject(i);
				PhotoBucket photoBucket = new PhotoBucket();
				photoBucket.setCode(temp.getString("照片名称"));
				// The photo name is the code that keys each group's photo query.
				String code = temp.getString("照片名称");
				photoBucket.setDisplayName(temp.getString("显示名称"));
				photoBucket.setMinCount(temp.getInt("最小数量"));
				photoBucket.setMaxCount(temp.getInt("最大数量"));
				photoBucket.setCameraType(temp.getString("相机类型"));
				photoBucket.setGroupGid(groupGid);
				List<PhotoItem> items = PhotoManager.getInstance(this)
						.getPhotoDao()
						.queryPhotos(code, groupGid);
				// This cast requires the DAO to return an ArrayList at run time.
				photoBucket.setPhotos((ArrayList<PhotoItem>)items);
				photoGroups.add(photoBucket);

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}



	/**
	 * 服务器请求
	 * @return 结果json
	 */
	private String requestPhotoList() {
		// 请求拍照列表
		String result = RequestBuilder.buildCertificateCaptureRequest();

		AppUtils.logMessage("获取拍照列表 result:" + result);
		return result;
	}

	/**
	 *
	 * @param capturedImagePath
	 * 保存拍摄的照片到文件
	 */
	private void saveCameraPhoto(String capturedImagePath) {
		// photoDir is only set by ensureStorage, which sets it when more than 10 MB are free.
		if (this.photoDir == null) {
			this.ensureStorage();
		}
		String capturedImage;
		if(capturedImagePath == null || "".equals(capturedImagePath)){
			capturedImage =SecurePrefs.getString(SelectTakePictures.this, "syscamera",cameraPhotoPath);
		}
		else{
			capturedImage = capturedImagePath;
		}

			DateFormat df = new SimpleDateFormat("yyyyMMddHHmmsss");

			// 保存到文件
			String fileName = "thumbnail_" + df.format(new Date()) + ".jpg";
			String filePath = photoDir + "/" + fileName;
			// 图片保存
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 2;
			// Scaled using 480 and 800 as bounds, then the watermark is overlaid.
			Bitmap scaledBitmap = AppUtils.decodeFileScaled(capturedImage, 480, 800);
			Bitmap watermarkedBitmap = AppUtils.overlayBitmap(scaledBitmap, watermarkBitmap);
			FileOutputStream capturedFos = null;

			try {
				// Opening the stream truncates the captured file, so the watermarked JPEG replaces
				// the camera's original.
				capturedFos = new FileOutputStream(new File(capturedImage));
			} catch (FileNotFoundException e) {

				e.printStackTrace();
				return;
			}
			//保存原来的图片
			watermarkedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, capturedFos);
			File file = new File(photoDir, fileName);
			try {
				capturedFos.close();
				FileOutputStream fos = new FileOutputStream(file);
				// A second copy goes to the thumbnail file; the row stores the captured path as
				// both image columns and the thumbnail as the third.
				if (watermarkedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos)) {
					fos.flush();
					fos.close();

					// The sign is computed after the overwrite, so it matches the watermarked
					// file.
					String fileSign = FileUtil.getFileSign(capturedImage);

					File f = new File(capturedImage);
					int size = (int)f.length();

					//图片数据库操作
					PhotoManager.getInstance(this)
					.getPhotoDao()
					.insertPhoto("", uploadSeq, capturedImage, capturedImage, filePath, groupGid, groupCode, fileSign, size, "jpg");
					PhotoItem infoBean = PhotoManager.getInstance(this).getPhotoDao().findPhotoByFileSign(fileSign);
					AppUtils.logMessage("infoBean    " + infoBean.getFileSign());

					//执行上传任务
					android.os.Message msg = new android.os.Message();
					msg.obj = infoBean;
					msg.what = 1;
					uiHandler.sendMessage(msg);


				} else {
					fos.close();
					AppUtils.logMessage("保存失败");
				}
			} catch (Throwable t) {
				AppUtils.logMessage("存储异常");
				t.printStackTrace();
				Toast.makeText(this, "存储异常", Toast.LENGTH_SHORT).show();

			}
	}

	final void retryUpload(String uploadKey) {
		// The key is cleared so that startUpload can record it afresh. The photo restarted is
		// whichever one findPending returns for the current group.
		if (pluginApp.getUploadHash().containsKey(uploadKey)) {
			pluginApp.getUploadHash().remove(uploadKey);
		}
		PhotoItem infoBean = PhotoManager.getInstance(this).getPhotoDao().findPending(groupGid);

		if(infoBean != null){
			startUpload(infoBean);
		}


	}


	/**
	 * 确保有足够空间
	 */
	private boolean ensureStorage() {
		// 检查剩余空间
		long freeSize = StorageUtils.getAvailableSize() / 1024 / 1024; // 单位是M
		if (freeSize > 10) {
			photoDir = StorageUtils.getSavePath(this);
			return true;
		}
		return false;
	}


	/**
	 * 创建各个组的布局 ,根据取到的数据
	 */
	private void buildGroupViews() {
		AppUtils.logMessage("buildGroupGridView");
		// photoGroups is null or empty when no group JSON was parsed.
		if (photoGroups == null || photoGroups.size() == 0) {
			showToast(dataErrorMsg);
			return;
		}

		groupViews = new View[photoGroups.size()];
		gridViews = new QdGridView[photoGroups.size()];
		groupAdapters = new PhotoGridAdapter[photoGroups.size()];
		for (int i = 0; i < groupViews.length; i++) {
			//设定标题 传递进来
			final PhotoBucket thisGroup = photoGroups.get(i);
			groupViews[i] = inflateGroupView();
			TextView tvTitle = ((TextView) groupViews[i].findViewById(R.id.title));

			LinearLayout ll = ((LinearLayout)groupViews[i].findViewById(R.id.LinearLayout_2));
			// The inner layout's id becomes the group index.
			ll.setId(i);
			tvTitle.setText(thisGroup.getDisplayName());

			ArrayList<PhotoItem> photoItems = new ArrayList<PhotoItem>();
			// The bucket's own list is used, so the add placeholder is appended to the bucket
			// itself.
			photoItems = photoGroups.get(i).getPhotos();//所有item


			//按钮
			if (photoItems.size()<thisGroup.getMaxCount()) {
				PhotoItem item = new PhotoItem();
				item.setAddButton(true);
				// Unlike refreshGroup, this placeholder gets no photo name.
				item.setFileSign("filesign");
				photoItems.add(item);
			}

			//gridView
			gridViews[i] = (QdGridView) groupViews[i].findViewById(R.id.gridView_photo);
			// The tag carries the group index for the click listeners.
			gridViews[i].setTag(i);

			//gridview绑定adapter
			groupAdapters[i] = new PhotoGridAdapter(this);
			//设置图片信息
			groupAdapters[i].setItems(photoItems);
			//设置分组信息
			groupAdapters[i].setBucket(thisGroup);
			groupAdapters[i].setSelectedIndex(i);

			gridViews[i].setAdapter(groupAdapters[i]);

			// 点击GridView的某项触发的事件
			gridViews[i]
					.setOnItemClickListener(new SelectTakePicturesItemClickListener(
							this));
			gridViews[i]
					.setOnItemLongClickListener(new SelectTakePicturesItemLongClickListener(
							this));

		}

		// remove old groups
		groupContainer.removeAllViews();
		for (int i = 0; i < groupViews.length; i++) {
			groupContainer.addView(groupViews[i]);
		}
	}

	/**
	 * 获取每组的展示layout
	 * @return
	 */
	private View inflateGroupView() {
		// With a null parent, layout parameters on the inflated root are not applied.
		return getLayoutInflater().inflate(R.layout.photo_title_view,
				null);
	}

	/**
	 * 清空界面数据
	 */
	final void clearGroupData() {
		// Deletes each photo's image file, then the saved gid, the group's rows and the complete
		// flag, so the next loadData requests a new list.
		List<PhotoItem> items = PhotoManager.getInstance(this)
				.getPhotoDao().queryPhotosByGroup(groupGid);

			for (PhotoItem infoBean : items) {
				// Only the image path is deleted; preview files stay on disk.
				deleteFile(new File(infoBean.getImagePath()));
			}
			SecurePrefs.remove(this, userCode + groupKey + "group_gid");
			PhotoManager.getInstance(this).getPhotoDao().deleteGroup(groupGid);
			SecurePrefs.putBoolean(this, groupGid + "complete", false);
	}

	/**
	 * 完成提交
	 */
	final void submitTicket() {
		NetworkRequest request = NetworkRequest.create(getActivity(),this.getClass().getName());
		String params = RequestBuilder.buildTakePhotosRequest(SelectTakePictures.this,
				userCode, userTicket, "修改小票", groupGid, "",receiptNameInput.getText().toString());
		request.setUrl(AppConfig.serverUrl);
		AppUtils.logMessage("merchantTakePhotosService req");
		// Timeout of 30 seconds.
		request.setTimeout(30 * 1000);
		// The response and error listeners receive the result of this request.
		request.send(params, "merchantTakePhotosService",
				"10000010008", userCode,
				new SelectTakePicturesResponseListener(
						SelectTakePictures.this),
				new SelectTakePicturesErrorListener(
						SelectTakePictures.this));

	}


	/**
	 * 注册上传广播
	 */
	public void registerUploadReceiver(){
		// 定义BroadcastReceiver对象来接收广播信息
		uploadReceiver = new UploadBroadcastReceiver();
		// The callback receives the upload progress, completion and failure broadcasts.
		uploadReceiver.setUploadListener(new SelectTakePicturesUploadCallback(SelectTakePictures.this));

		// 绑定Intent的action
		IntentFilter filter = new IntentFilter();
        filter.addAction("cn.net.xcs.intent.action.upload_process");
        filter.addAction("cn.net.xcs.intent.action.upload_process_complete");
        filter.addAction("cn.net.xcs.intent.action.upload_process_fail");
        // The highest priority puts this receiver first for ordered broadcasts.
        filter.setPriority(Integer.MAX_VALUE);

        // 注册BroadcastReceiver
        registerReceiver(uploadReceiver, filter);
	}

	@Override
	public void fillStaticUIData() {
		this.watermarkBitmap = AppUtils.decodeResourceScaled(this, R.drawable.bitmap_water, 480, 800);
		groupContainer = (LinearLayout) findViewById(R.id.LinearLayout_1);
		completeButton = (Button) findViewById(R.id.btnPhotoComplete);
		receiptNameInput = (EditText) findViewById(R.id.receipt_name);

		// Stays hidden until refreshUi shows it.
		completeButton.setVisibility(View.GONE);

		completeButton.setOnClickListener(this);
	}

	@Override
	public void loadData() {
		userCode = SecurePrefs.getString(getActivity(), getString(R.string.user_code), "");
		userTicket = SecurePrefs.getString(getActivity(), getString(R.string.user_ticket), "");
		groupKey = "1234567890";
		// With a saved gid the local group JSON is reused and no photo list is requested.
		groupGid = SecurePrefs.getString(SelectTakePictures.this, userCode + groupKey + "group_gid", "");

		AppUtils.logMessage("group_gid:--->>>" + groupGid);
		if(groupGid != null && !"".equals(groupGid)){
			//本地有gid
			fetchGroupInfo(groupGid);
		}
		else{
			String respXml=requestPhotoList();
			saveGroupGid(respXml);
		}

	}
	@Override
	public void loadDataBegin() {
		super.loadDataBegin();
	}

	/**
	 * 按钮监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnPhotoComplete: // 完成
				// Checks run in order: receipt name present, not already submitted, at least one
				// photo, each group's minimum, then every upload finished.
				if (receiptNameInput.getText().toString()==null
						||"".equals(receiptNameInput.getText().toString())) {
					showToast("请填写小票名称！");
				}else if(SecurePrefs.getBoolean(SelectTakePictures.this, groupGid + "complete", false)){
					showToast("已经提交过无须重复提交");
				}else{
					List<PhotoItem> items = PhotoManager.getInstance(this)
							.getPhotoDao().queryPhotosByGroup(groupGid);
					if(items.size() ==0){
						showToast("请拍摄照片以后再提交");
					}else{
						//验证最少照片
						for (int i = 0; i < photoGroups.size(); i++) {
							PhotoBucket tag = photoGroups.get(i);
							List<PhotoItem> groupItems = PhotoManager.getInstance(this)
									.getPhotoDao()
									.queryPhotos(tag.getCode(), groupGid);
							// With a minimum of 2 and one stored photo the group is reported as
							// missing photos and the check stops.
							if (tag.getMinCount()>groupItems.size()) {
								showToast("【" + tag.getCode() + "】" + "缺少照片");
								return;
							}
						}
						//验证上传完成
						for (int i = 0; i < photoGroups.size(); i++) {
							PhotoBucket tag = photoGroups.get(i);
							List<PhotoItem> groupItems = PhotoManager.getInstance(this)
									.getPhotoDao()
									.queryPhotos(tag.getCode(), groupGid);
							boolean wrong = false;
							for (PhotoItem item : groupItems) {
								// Only status 2 counts as done; a group of statuses 2 and 0 fails
								// the check.
								if(item.getUploadStatus() != 2){
									//wait or fail wrong
									wrong = true;
									break;
								}
							}
							if(wrong){
								showToast("【" + tag.getCode() + "】" + "图片还没上传完");
								return;
							}
						}
	                        // SubmitConfirmCallback handles the confirm button.
	                        DialogUtils.showAlertDialog(this, "提示", "上传之后将不能修改或删除图片", "确认", "取消",
	                                new SubmitConfirmCallback(this), true);
					}
				}

				break;
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// Analytics pause and resume are paired with the activity lifecycle.
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
