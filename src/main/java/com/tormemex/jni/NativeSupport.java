/*
 * Final class with no members, declaring no state or behaviour.
 */
package com.tormemex.jni;

public final class NativeSupport {
}
