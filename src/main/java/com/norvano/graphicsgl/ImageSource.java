/*
 * Base for image providers that ImageBuffer registers; subclasses decode into bitmap on demand and
 * report its size.
 */
package com.norvano.graphicsgl;

import android.graphics.Bitmap;

public abstract class ImageSource {
	protected Bitmap bitmap = null;

	protected abstract Bitmap createBitmap();
	protected abstract int getWidth();
	protected abstract int getHeight();
	
	protected ImageSource(){
		
	}
}
