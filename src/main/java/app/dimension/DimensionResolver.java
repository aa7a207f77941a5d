/*
 * Contract for resolving a Continuation2 context into an untyped result value.
 */
package app.dimension;

import continuations.Continuation2;

public interface DimensionResolver {
    Object resolve(Continuation2 context);
}
