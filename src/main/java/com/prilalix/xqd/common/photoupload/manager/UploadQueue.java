/*
 * Holds one path pair per file sign, index 0 the upload path and index 1 the preview path, in
 * first-added order; add is synchronized, and re-adding a sign replaces its pair but keeps its
 * place.
 */
package com.prilalix.xqd.common.photoupload.manager;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The compressed album pictures waiting for upload, by file sign: the upload path and the preview
 * path of each.
 */
public class UploadQueue {

	private final Map<String, String[]> entries = new LinkedHashMap<String, String[]>();

	public synchronized void add(String fileSign, String uploadPath, String previewPath) {
		entries.put(fileSign, new String[] { uploadPath, previewPath });
	}
}
