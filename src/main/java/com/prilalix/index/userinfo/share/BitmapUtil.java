/*
 * Turns a bitmap into JPEG bytes for a share thumbnail. It takes the top-left square whose side is
 * the shorter edge, redraws it into an RGB_565 bitmap and encodes that at quality 100. For a 50x80
 * source the result is the 50x50 region at the origin.
 */
package com.prilalix.index.userinfo.share;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;

public class BitmapUtil {
    public static byte[] compressToJpeg(Bitmap bmp, boolean needRecycle) {
        // crop to a square whose side is the shorter edge
        int width, height;
        if (bmp.getHeight() > bmp.getWidth()) {
            width = bmp.getWidth();
            height = bmp.getWidth();
        } else {
            width = bmp.getHeight();
            height = bmp.getHeight();
        }
        Bitmap square = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(square);
        while (true) {
            // The same rectangle is used as source and destination, so pixels are copied from the
            // corner without scaling.
            canvas.drawBitmap(bmp, new Rect(0, 0, width, height), new Rect(0, 0, width, height), null);

            // The source is recycled only when the caller asks; WeChatShare passes false.
            if (needRecycle) {
                bmp.recycle();
            }

            ByteArrayOutputStream output = new ByteArrayOutputStream();
            square.compress(Bitmap.CompressFormat.JPEG, 100, output);
            // The square is recycled once encoded, since its bytes are already in output.
            square.recycle();

            byte[] result = output.toByteArray();
            try {
                output.close();
                return result;
            } catch (Exception e) {
                // closing failed: retry using the source height for both sides
                width = bmp.getHeight();
                height = bmp.getHeight();
            }
        }
    }
}
