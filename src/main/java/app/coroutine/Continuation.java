/*
 * Continuation contract: gives its coroutine context and takes a resume result as an Object.
 */
package app.coroutine;

import kotlin.coroutines.CoroutineContext;

public interface Continuation<T> {

	CoroutineContext getContext();

	void resumeWith(Object result);
}
