/*
 * Computes a file's sign for the upload by delegating to DownloadServiceAPK.fileMd5.
 */
package com.prilalix.common.tools;

import com.prilalix.xqd.common.download.DownloadServiceAPK;

import java.io.IOException;

/**
 * File helpers for the photo upload.
 */
public class FileUtil {

	/**
	 * The file's sign: the MD5 of its content as lowercase hex, or "" if it cannot be read.
	 */
	public static String getFileSign(String path) {
		try {
			return DownloadServiceAPK.fileMd5(path);
		} catch (IOException e) {
			// Callers get "" rather than an exception, so they must check for it.
			e.printStackTrace();
			return "";
		}
	}
}
