/*
 * Base for sources that decode an Android Bitmap, with one set of decode options shared by
 * subclasses.
 */
package com.norvano.graphicsgl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

abstract class BitmapSource extends ImageSource {
	protected static BitmapFactory.Options options;

	 static {
		// The options keep the pixel size unscaled by screen density and request 32-bit ARGB
		// pixels.
		options = new BitmapFactory.Options();
		options.inScaled = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
	}

	protected BitmapSource() {
	}

	protected final int getWidth() {
		createBitmap();

		// The size is read after a decode, and is 0 when decoding yields no bitmap.
		return bitmap != null ? bitmap.getWidth() : 0;
	}

	protected final int getHeight() {
		createBitmap();

		return bitmap != null ? bitmap.getHeight() : 0;
	}

}
