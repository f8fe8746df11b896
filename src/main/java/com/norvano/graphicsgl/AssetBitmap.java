/*
 * Decodes an image from an app asset on demand and caches it in the inherited bitmap field,
 * decoding again only when that bitmap is missing or recycled.
 */
package com.norvano.graphicsgl;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public final class AssetBitmap extends BitmapSource {
	private Resources resources;

	private String assetName;

	public AssetBitmap(Resources resources,String assetName) {
		this.resources = resources;
		this.assetName = new String(assetName);
	}

	protected final Bitmap createBitmap() {
		InputStream mIS = null;

		if (bitmap == null || bitmap.isRecycled()) {
			try {
				AssetManager am = resources.getAssets();
				mIS = am.open(assetName);

				bitmap = BitmapFactory.decodeStream(mIS);
			} catch (IOException e) {
				e.printStackTrace();

				// If the asset cannot be opened, the cached bitmap is cleared, so getWidth and
				// getHeight of the base class report 0.
				bitmap = null;
			} finally{
				if(mIS != null){
					try {
						mIS.close();
					} catch (IOException e) {}
				}
			}
		}

		return bitmap;
	}
}
