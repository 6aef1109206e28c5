/*
 * onProgress gets the total file size and the bytes done so far. onChunkDone gets a count and
 * onError gets a message text.
 */
package com.prilalix.xqd.common.download;

/**
 * Events of a whole FileDownloader download, for the service that started it.
 */
public interface DownloadListener {

	void onDownloadComplete();

	void onChunkDone(int count);

	void onProgress(int fileSize, int downloadedSize);

	void onError(String e);
}
