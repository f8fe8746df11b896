/*
 * Java side of a native animation and particle library; the static initializer loads it before any
 * native method can run. The private constructor calls native create(), so instances cannot be
 * built from outside the class. The per-animation methods all take an int id, the same type the
 * private load(ByteBuffer) returns. The particle and texture methods take no id.
 */
package com.norvano.animationgl11;

import java.nio.ByteBuffer;

public class AnimationGL11 {
	private AnimationCallback callback = null;
	private AnimationHandle handle = null;

	private boolean initialized = false;

	private native void create();
	public native void init();
	public native void release();
	public native void flush();
	public native void processParticles(float f);
	public native void renderParticles();
	public native void clearParticles();
	public native void invalidateTexture();

    private native int load(ByteBuffer bb);
	public native boolean unload(int id);
	public native boolean exist(int id);

	public native boolean setCurrentTime(int id, float time);
	public native float getCurrentTime(int id);
	public native boolean process(int id, float time);
	public native boolean render(int id);

	public native void setLoop(int id, boolean loop);
	public native boolean isLoop(int id);

	public native boolean setPosition(int id, float x, float y, float z);
	public native boolean setScale(int id, float x, float y, float z);

	/**
	 * Private, so native create() runs once for each instance built inside this class.
	 */
	private AnimationGL11(){
		this.create();
	}

	static {
		System.loadLibrary("animationgl11");
	}
}
