/*
 * Holds a value built by DefaultValueSupplier(19) on the first access through lazyValue; later
 * accesses reuse that same result.
 */
package app.vpn;

import app.home.state.DefaultValueSupplier;

public abstract class SharedDefaults {
  public static final kotlin.Lazy lazyValue = kotlin.LazyKt.lazy(new DefaultValueSupplier(19));
}
