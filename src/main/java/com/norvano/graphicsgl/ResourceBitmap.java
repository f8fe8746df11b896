/*
 * Decodes an Android resource with the shared unscaled ARGB_8888 options, caching the bitmap in
 * the inherited field and decoding again only when it is missing or recycled.
 */
package com.norvano.graphicsgl;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class ResourceBitmap extends BitmapSource {
	private Resources resources;
	private int resId;

	public ResourceBitmap(Resources resources,int resId) {
		this.resources = resources;
		this.resId = resId;
	}

	protected final Bitmap createBitmap() {
		if (bitmap == null || bitmap.isRecycled()) {
			bitmap = BitmapFactory.decodeResource(resources, resId, options);
		}

		return bitmap;
	}
}
