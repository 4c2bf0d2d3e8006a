package com.tormemex.jni;

import java.nio.Buffer;
import java.nio.FloatBuffer;

/**
 * Wraps a native resampler reached through a handle held as a long.
 */
public class Resampler {
	private long nativeHandle;
	
	public Resampler(boolean isHighQuality, double source, double target) {
		this.nativeHandle = this.create(isHighQuality, source, target);
	}
	
	/**
	 * Must be called to free the native resampler; nothing else frees it, and the handle is not
	 * cleared, so a second call passes the same handle again.
	 */
	public void release() {
		this.resamplerClose(this.nativeHandle);
	}
	
	@SuppressWarnings("unused")
	private native long create(boolean isHighQuality, double source, double target);
	@SuppressWarnings("unused")
	private native int process(long ptr, double factor, boolean endOfInput, FloatBuffer source, int sourceItems, FloatBuffer target, int targetItems);
	@SuppressWarnings("unused")
	private native void resamplerClose(long resampler);
	
	/**
	 * Fills target from its current position up to its remaining capacity.
	 */
	public int process(double factor, boolean endOfInput, FloatBuffer source, FloatBuffer target) {
		int targetItems = target.remaining();
		int start = target.position();
		// Both buffers are passed as slices from their positions, so reading starts at the source
		// position with its remaining items and writing at the target position.
		int produced = this.process(this.nativeHandle, factor, endOfInput, source.slice(), source.remaining(), target.slice(), targetItems);
		((Buffer) target).limit(start + produced);
		((Buffer) target).position(start + produced);
		
		return produced;
	}
}
