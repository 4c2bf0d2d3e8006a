/*
 * Two callbacks, for input and output sides, each taking an index and an on/off flag.
 */
package com.tormemex.jni.callbacks;

public interface GpioHandler {
    void onGPInChange(int idx, boolean on);

    void onGPOutChange(int idx, boolean on);
}
