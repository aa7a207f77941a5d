/*
 * Its single method a takes a Kotlin Continuation, suspend-style, and returns Object.
 */
package m5;

import kotlin.coroutines.Continuation;

public interface h_2 {
  Object a(Continuation continuation);
}
