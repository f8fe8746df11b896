/*
 * Keeps a private copy of encoded image bytes and decodes them into the cached bitmap whenever it
 * is missing or recycled.
 */
package com.norvano.graphicsgl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class ByteArrayBitmap extends BitmapSource {
	private byte[] data;

	public ByteArrayBitmap(byte[] _data,int length) {
		// A null array or a length of 0 or less leaves data null, so createBitmap yields null and
		// both sizes are 0.
		if (_data == null || length <= 0) {
			data = null;
		} else {
			data = new byte[length];
			System.arraycopy(_data, 0, data, 0, length);
		}
	}

	protected final Bitmap createBitmap() {
		if (bitmap == null || bitmap.isRecycled()) {
			bitmap = data != null ? BitmapFactory.decodeByteArray(data, 0,
					data.length, options) : null;
		}

		return bitmap;
	}
}
