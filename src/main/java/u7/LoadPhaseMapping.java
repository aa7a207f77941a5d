package u7;

import java.io.Serializable;

/**
 * Supplier which caches the instance retrieved during the first call to {@code get()} and
 * returns that value on subsequent calls to {@code get()}.
 *
 * <p>The supplier is thread-safe. The delegate's {@code get()} method will be invoked at
 * most once unless the underlying {@code get()} throws an exception. The cached value and the lock
 * are transient and are not part of the serialized form.
 *
 * <p>When the underlying delegate throws an exception then this memoizing supplier will keep
 * delegating calls until it returns valid data.
 */
public final class LoadPhaseMapping<T> implements LoadPhase<T>, Serializable {
  public transient final Object lock = new Object();
  public final LoadPhase<T> delegate;
  public transient volatile boolean initialized;
  public transient T value;


  public LoadPhaseMapping(LoadPhase<T> delegate) {
    this.delegate = delegate;
  }

  private Object readResolve() {
    return new LoadPhaseMapping<T>(delegate);
  }

  @Override public final T get() {
    // A 2-field variant of Double Checked Locking.
    if (!initialized) {
      synchronized (lock) {
        if (!initialized) {
          // If the delegate throws, initialized stays false and the next call retries.
          T t = delegate.get();
          value = t;
          // value is written before the volatile flag, so a reader that sees true also sees value.
          initialized = true;
          return t;
        }
      }
    }
    // Reading value here relies on the earlier volatile read of initialized for visibility.
    return value;
  }

  @Override public final String toString() {
    // Before the first success this shows the delegate; afterwards it shows the cached value.
    return "Suppliers.memoize("
        + (initialized ? "<supplier that returned " + value + ">" : delegate)
        + ")";
  }
}
