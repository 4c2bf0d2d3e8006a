/*
 * Registers an encoder per class and returns the implementing type T, so calls can chain.
 */
package app.binding;

import encoding.ObjectEncoder;

public interface TypedRegistry<T extends TypedRegistry<T>> {
    <U> T register(Class<U> type, ObjectEncoder<? super U> encoder);
}
