/*
 * Functional interface that receives a link quality value as an int.
 */
package com.tormemex.jni.callbacks;

@FunctionalInterface
public interface LinkQualityCallback {
    void handleLQUpdate(int linkQuality);
}
