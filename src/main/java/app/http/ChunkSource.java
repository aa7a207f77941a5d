/*
 * Single-method interface whose readNext is a Kotlin suspending call taking the continuation.
 */
package app.http;

import kotlin.coroutines.Continuation;

public interface ChunkSource {
   Object readNext(Continuation continuation);
}
