/*
 * Backs Kotlin's platform random with the calling thread's ThreadLocalRandom, fetched anew on each
 * getImpl call.
 */
package app.random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import kotlin.jvm.internal.Intrinsics;
import kotlin.random.AbstractPlatformRandom;

public final class ThreadLocalRandomProvider extends AbstractPlatformRandom {
    @Override
    public Random getImpl() {
        ThreadLocalRandom current = ThreadLocalRandom.current();
        // Throws if current() returned null, so callers always receive a usable Random.
        Intrinsics.checkNotNullExpressionValue(current, "current()");
        return current;
    }
}
