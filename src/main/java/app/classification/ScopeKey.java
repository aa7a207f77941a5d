/*
 * Single shared key object under which ScopeElement is stored in a coroutine context.
 */
package app.classification;

import kotlin.coroutines.CoroutineContext;

public final class ScopeKey implements CoroutineContext.Key {
    public static final ScopeKey key = new ScopeKey();
}
