/*
 * Registers image sources with a native texture buffer and uploads them lazily. Adding an image
 * measures its source, recycles the decoded bitmap, reserves native space under a returned id and
 * marks the buffer dirty. updateIfDirty then runs the native update once. getBitmapByteBuffer
 * decodes a registered source again to fill a pixel buffer. A SparseArray maps each native id to
 * its source.
 */
package com.norvano.graphicsgl;

import android.graphics.Bitmap;
import android.util.SparseArray;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

public final class ImageBuffer {
	static {
		System.loadLibrary("graphicsgl");
	}

	/**
	 * イメージ更新フラグ
	 */
	private boolean dirty = false;

	/**
	 * 保持画像リスト
	 */
	private SparseArray bitmaps = null;

	/**
	 * 初期化
	 */
	public ImageBuffer() {
		// The native maximum texture size is used for both the size and the count limit.
		int size = getTextureMaxSize();
		init(size, size, false);
	}

	public ImageBuffer(boolean optimize) {
		init(1024, 1024, optimize);
	}

	private void init(int maxSize, int maxCount, boolean optimize) {
		bitmaps = new SparseArray();
		dirty = false;
		initImageBuffer(maxSize, maxCount, optimize);
	}

	/**
	 * ByteBufferへビットマップ展開．
	 * 
	 * @param texBuff
	 *            格納先
	 * @param target
	 *            利用するID
	 * @return 展開できた場合true
	 */
	private boolean getBitmapByteBuffer(ByteBuffer texBuff, int target) {
		ImageSource source;
		Bitmap bitmap;

		if (bitmaps == null) {
			return false;
		} else if ((source = (ImageSource) bitmaps.get(target)) == null) {
			return false;
		} else if ((bitmap = source.createBitmap()) == null) {
			return false;
		}

		int width = source.getWidth(), height = source.getHeight();

		// Four bytes are needed per pixel, so a 100 by 50 image needs 20000; if the buffer is
		// smaller, the decoded bitmap is recycled and nothing is written.
		if (texBuff.capacity() < (width * height << 2)) {
			if (source.bitmap != null) {
				source.bitmap.recycle();
			}
			return false;
		}

		texBuff.position(0);

		IntBuffer tempBuffer = texBuff.asIntBuffer();
		// Copying one row at a time keeps the temporary array to a single row of ARGB ints,
		// written in order from offset 0 of the buffer.
		int[] pixels = new int[width];

		for (int i = 0; i < height; i++) {
			bitmap.getPixels(pixels, 0, width, 0, i, width, 1);
			tempBuffer.put(pixels);
		}

		// Recycling frees the decoded pixels; the source decodes again on its next createBitmap.
		if (source.bitmap != null) {
			source.bitmap.recycle();
		}

		return true;
	}

	/**
	 * Native
	 */
	private native void initImageBuffer(int maxSize, int maxCount,
			boolean optimize);

	private native void recreateImageBuffer();

	public final void recreate() {
		recreateImageBuffer();
	}

	public final int addReservedImage() {
		return addImageBufferReserved();
	}

	private native int addImageBuffer(int index, int width, int height);

	private native int addImageBufferReserved();

	private native int[] addImageBufferArray(int length, int[] widths,
			int[] heights);

	private native int addImageBufferArea(int target, int x, int y, int width,
			int height);

	private native boolean deleteImageBuffer(int currentTexId);

	private native void updateImageBuffer();

	private native void optimizationImageBuffer();

	public final boolean removeImage(ImageHandle handle) {
		if (deleteImageBuffer(handle.textureId)) {
			bitmaps.remove(handle.textureId);
			// The handle is reset only when the native delete succeeds; on failure both the
			// mapping and the handle stay as they were.
			handle.textureId = -1;
			handle.height = 0;
			handle.width = 0;
			return true;
		}

		return false;
	}

	/**
	 * 画像処理の準備
	 */
	public final ImageHandle addImageAt(int index, ImageSource bitmap) {
		if (bitmap == null) {
			return null;
		}

		int width = bitmap.getWidth(), height = bitmap.getHeight();
		ImageHandle ih;
		int target;

		// Measuring decoded the bitmap; it is recycled at once because the pixels are read again
		// when the buffer is updated.
		if (bitmap.bitmap != null) {
			bitmap.bitmap.recycle();
		}

		// 読み込む
		target = addImageBuffer(index, width, height);
		// Native results -1 and -2 both mean failure, and nothing is registered.
		if (target == -1 || target == -2) {
			return null;
		}
		bitmaps.put(target, bitmap);
		dirty = true;

		ih = new ImageHandle(target, width, height);

		return ih;
	}

	public final ImageHandle[] addImages(int target, ImageSource[] bitmaps) {
		if (bitmaps == null) {
			return null;
		}

		ImageHandle[] i = new ImageHandle[bitmaps.length];
		int[] widths = new int[bitmaps.length];
		int[] heights = new int[bitmaps.length];
		int width, height;
		int[] targets;

		// Every element must be non-null; each one is measured, and its decoded bitmap recycled,
		// before the batch is reserved natively.
		for (int j = 0; j < i.length; j++) {
			width = bitmaps[j].getWidth();
			height = bitmaps[j].getHeight();
			widths[j] = width;
			heights[j] = height;

			if (bitmaps[j].bitmap != null) {
				bitmaps[j].bitmap.recycle();
			}
		}

		// 一括登録
		targets = addImageBufferArray(target, widths, heights);
		// When the native batch call returns null, an array of nulls comes back and nothing is
		// registered.
		if (targets == null) {
			return i;
		}

		for (int j = 0; j < i.length; j++) {
			if (targets[j] == -1 || targets[j] == -2) {
				i[j] = null;
				continue;
			}
			// The parameter hides the field, so this.bitmaps is the id map.
			this.bitmaps.put(targets[j], bitmaps[j]);
			i[j] = new ImageHandle(targets[j], widths[j], heights[j]);
		}

		dirty = true;

		return i;
	}

	/**
	 * イメージ更新
	 */
	public final void updateIfDirty() {
		if (dirty) {
			// 画像格納関数
			updateImageBuffer();

			dirty = false;
		}
	}

	public final void optimize() {
		optimizationImageBuffer();
	}

	/**
	 * テクスチャ最大サイズを取得
	 * 
	 * @return テクスチャサイズ
	 */
	private native int getTextureMaxSize();

	/**
	 * インデックス0で画像追加
	 */
	public final ImageHandle addImage(ImageSource image) {
		return addImageAt(0, image);
	}
}
