/*
 * UploadBroadcastReceiver calls one method per broadcast action; implementations find the photo by
 * its file sign.
 */
package com.prilalix.xqd.common.photoupload.upload;

/**
 * Upload events of one photo, by its file sign; type is the photo's group index.
 */
public interface UploadListener {

	void onUploadProgress(String fileSign, int chunkIndex, int packageCount, int type);

	void onUploadComplete(String fileSign, int type);

	void onUploadFailed(String fileSign, int type);
}
