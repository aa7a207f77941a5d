package app.vpn;

import app.home.state.DefaultValueSupplier;

public abstract class SharedDefaults {
  /**
   * Initialised once when the class loads and shared by every caller.
   */
  public static final c8.n_2 lazyValue = q8.a_2.D(new DefaultValueSupplier(19));
}
