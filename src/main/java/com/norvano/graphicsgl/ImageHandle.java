/*
 * Result of registering an image: its native texture id and pixel size, reset to -1 and 0 by
 * removeImage.
 */
package com.norvano.graphicsgl;

public final class ImageHandle {
	//--画像テクスチャID---------------------------
	public int textureId = -1;

	//--画像サイズ---------------------------------
	public int height = 0;
	public int width = 0;

	private ImageHandle(){
		
	}
	ImageHandle(int id,int width,int height){
		this.textureId = id;
		this.width = width;
		this.height = height;
	}

	/**
	 * 同じ画像を参照しているならequal()
	 */
	public final boolean equals(Object o){
		// Handles are equal when their texture ids match, whatever their sizes, so two removed
		// handles compare equal.
		if(o instanceof ImageHandle){
			return ((ImageHandle)o).textureId == textureId;
		}
		
		return super.equals(o);
	}
}
