/*
 * Gives the camera code the free space on shared storage and the app-specific folder where photos
 * are written.
 */
package com.prilalix.common.capture.util;

import android.content.Context;
import android.os.Environment;

/**
 * 拍照图片的保存目录和存储剩余空间
 */
public class StorageUtils {

    /**
     * 外部存储的可用空间（字节）
     */
    public static long getAvailableSize() {
        return Environment.getExternalStorageDirectory().getUsableSpace();
    }

    /**
     * 图片保存目录（不存在时创建），末尾不带"/"
     */
    public static String getSavePath(Context context) {
        // Throws NullPointerException if shared storage is unavailable, since getExternalFilesDir
        // then returns null.
        return context.getExternalFilesDir("photo").getAbsolutePath();
    }
}
