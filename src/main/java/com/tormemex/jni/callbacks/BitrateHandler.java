/*
 * Single-method callback that receives a bitrate value as an int.
 */
package com.tormemex.jni.callbacks;

@SuppressWarnings("JniMissingFunction")
public interface BitrateHandler {
    void OnSetBitrate(int bitrate);
}
