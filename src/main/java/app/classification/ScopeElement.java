/*
 * Coroutine context element with one shared instance, registered under ScopeKey.key. Looking up
 * that key in a context containing it returns this instance.
 */
package app.classification;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

public final class ScopeElement extends AbstractCoroutineContextElement {
    public static final ScopeElement instance = new ScopeElement(ScopeKey.key);

    public ScopeElement(CoroutineContext.Key key) {
        super(key);
    }
}
