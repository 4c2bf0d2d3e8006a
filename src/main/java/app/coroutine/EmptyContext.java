/*
 * Empty coroutine context singleton: fold returns the initial value untouched, get finds nothing,
 * minusKey returns itself, and plus returns the other context, so it is the identity for plus.
 */
package app.coroutine;

import java.io.Serializable;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function2;

public final class EmptyContext implements CoroutineContext, Serializable {
   public static final EmptyContext instance = new EmptyContext();

   private EmptyContext() {
   }

   @Override
	public <R> R fold(R initial, Function2<? super R, ? super CoroutineContext.Element, ? extends R> operation) {
      Intrinsics.checkNotNullParameter(operation, "operation");
      return initial;
   }

   @Override
	public <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key) {
      Intrinsics.checkNotNullParameter(key, "key");
      return null;
   }

   @Override
   public int hashCode() {
      // Equality stays by identity, which works because readResolve below keeps a single instance.
      return 0;
   }

   @Override
   public CoroutineContext minusKey(CoroutineContext.Key<?> key) {
      Intrinsics.checkNotNullParameter(key, "key");
      return this;
   }

   @Override
   public CoroutineContext plus(CoroutineContext context) {
      Intrinsics.checkNotNullParameter(context, "context");
      return context;
   }

   /**
    * Deserialization replaces any new copy with instance, so only one object exists.
    */
   private Object readResolve() {
      return instance;
   }

   @Override
   public String toString() {
      return "EmptyCoroutineContext";
   }
}
