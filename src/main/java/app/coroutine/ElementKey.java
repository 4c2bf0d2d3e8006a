/*
 * Key for element subtypes. It records the root base key so that lookups by either key can match,
 * and it converts elements through a safeCast function supplied by the caller.
 */
package app.coroutine;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;

public abstract class ElementKey<B extends CoroutineContext.Element, E extends B> implements CoroutineContext.Key<E> {

   private final Function1<CoroutineContext.Element, E> safeCast;
   private final CoroutineContext.Key<?> topLevelKey;

	public ElementKey(CoroutineContext.Key<B> baseKey, Function1<? super CoroutineContext.Element, ? extends E> safeCast) {
      Intrinsics.checkNotNullParameter(baseKey, "baseKey");

      Intrinsics.checkNotNullParameter(safeCast, "safeCast");

		this.safeCast = (Function1<CoroutineContext.Element, E>) (Function1) safeCast;
      // Flattening: if baseKey is itself an ElementKey built on root key R, this key also points
      // at R, so chains of any depth share one root.
      this.topLevelKey = baseKey instanceof ElementKey ? ((ElementKey) baseKey).topLevelKey : baseKey;
   }

	public final boolean matches(CoroutineContext.Key<?> key) {
      Intrinsics.checkNotNullParameter(key, "key");
      return key == this || this.topLevelKey == key;
   }

	public final E tryCast(CoroutineContext.Element element) {
      Intrinsics.checkNotNullParameter(element, "element");
      return this.safeCast.invoke(element);
   }
}
