/*
 * The per-range counterpart of DownloadListener, with no progress event. onError carries a message
 * text.
 */
package com.prilalix.xqd.common.download;

/**
 * Events of one HttpDownloader range request: each block written (its byte count), the range
 * finished, or an error.
 */
public interface DownloadObserver {

	void onDownloadComplete();

	void onChunkDone(int count);

	void onError(String e);
}
