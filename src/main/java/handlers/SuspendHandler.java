/*
 * Single-method contract that takes an Event and a Kotlin Continuation and returns an Object.
 */
package handlers;

import kotlin.coroutines.Continuation;

public interface SuspendHandler {
    Object handle(final Event event, final Continuation continuation);
}
