// Stand-in for bither's native JPEG compressor: writes the bitmap as a JPEG with Bitmap.compress.
package net.bither.util;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

public class NativeUtil {
	/** Writes bitmap to path as a JPEG of the given quality; optimize is not used. */
	public static void compressBitmap(Bitmap bitmap, int quality, String path, boolean optimize) {
		try {
			FileOutputStream out = new FileOutputStream(path);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
