package com.prilalix.common.tools;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * File helpers for the photo upload.
 */
public class FileUtil {

	/**
	 * The file's sign: the MD5 of its content as lowercase hex, or "" if it cannot be read.
	 */
	public static String getFileSign(String path) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(path);
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					digest.update(buffer, 0, count);
				}
			} finally {
				in.close();
			}
			StringBuilder sign = new StringBuilder();
			for (byte b : digest.digest()) {
				sign.append(String.format("%02x", b & 0xff));
			}
			return sign.toString();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return "";
		}
	}
}
