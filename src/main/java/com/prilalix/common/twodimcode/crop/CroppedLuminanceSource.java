/*
 * Exposes a rectangle of a row-major, one-byte-per-pixel greyscale frame to ZXing as a
 * LuminanceSource without copying the frame up front. The constructor records the rectangle's
 * origin and the frame's width. getMatrix and getRow copy pixels out on demand, and
 * renderCroppedGreyscaleBitmap turns the same rectangle into an opaque grey Bitmap.
 */
package com.prilalix.common.twodimcode.crop;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

public final class CroppedLuminanceSource extends LuminanceSource {
	private final byte[] data;
	private final int dataWidth;
	private final int dataHeight;
	private final int left;
	private final int top;

	public CroppedLuminanceSource(byte[] data, int dataWidth,
			int dataHeight, int left, int top, int width,
			int height) {
		super(width, height);
		// Only the right and bottom edges are checked against the frame size.
		if ((left + width > dataWidth)
				|| (top + height > dataHeight))
			throw new IllegalArgumentException(
					"Crop rectangle does not fit within image data.");
		this.data = data;
		this.dataWidth = dataWidth;
		this.dataHeight = dataHeight;
		this.left = left;
		this.top = top;
	}

	@Override
	public byte[] getMatrix() {
		int width = getWidth();
		int height = getHeight();
		byte[] matrix;
		// A full-frame crop returns the backing array itself, not a copy.
		if ((width == this.dataWidth) && (height == this.dataHeight)) {
			matrix = this.data;
		} else {
			int area = width * height;
			byte[] cropped = new byte[area];
			int y = 0;
			// Index of the crop's top-left pixel: with dataWidth 640, left 100 and top 50 it is
			// 50*640+100 = 32100.
			int inputOffset = this.top * this.dataWidth + this.left;
			// When the crop spans full rows, they are contiguous and one copy suffices; otherwise
			// each row is copied and the source offset advances by dataWidth.
			if (width == this.dataWidth) {
				System.arraycopy(this.data, inputOffset, cropped, 0, area);
				matrix = cropped;
			} else {
				byte[] source = this.data;
				while (true) {
					if (y >= height)
						break;
					int outputOffset = y * width;
					System.arraycopy(source, inputOffset, cropped, outputOffset, width);
					y++;
					inputOffset += this.dataWidth;
				}
				matrix = cropped;
			}
		}
		return matrix;
	}

	@Override
	public byte[] getRow(int y, byte[] row) {
		if ((y < 0) || (y >= getHeight())) {
			throw new IllegalArgumentException("Requested row is outside the image: "
					+ y);
		}
		int width = getWidth();
		// A caller's row array is reused when it is long enough, which saves an allocation per
		// scan line.
		if ((row == null) || (row.length < width))
			row = new byte[width];
		int offset = (y + this.top) * this.dataWidth + this.left;
		System.arraycopy(this.data, offset, row, 0, width);
		return row;
	}

	public Bitmap renderCroppedGreyscaleBitmap() {
		int width = getWidth();
		int height = getHeight();
		int[] pixels = new int[width * height];
		byte[] source = this.data;
		int inputOffset = this.top * this.dataWidth + this.left;
		for (int y = 0;; y++) {
			if (y >= height) {
				Bitmap bitmap = Bitmap.createBitmap(width, height,
						Bitmap.Config.ARGB_8888);
				bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
				return bitmap;
			}
			int outputOffset = y * width;
			for (int x = 0; x < width; x++) {
				// Masking with 0xFF reads the signed byte as 0 to 255.
				int grey = 0xFF & source[(inputOffset + x)];
				setGreyPixel(pixels, outputOffset + x, grey);
			}
			inputOffset += this.dataWidth;
		}
	}

	private static void setGreyPixel(int[] pixels, int index, int grey) {
		// -16777216 is 0xFF000000, which is fully opaque alpha, and 65793 is 0x010101, which
		// copies grey into red, green and blue; grey 0x80 gives 0xFF808080.
		pixels[index] = (-16777216 | grey * 65793);
	}
}
