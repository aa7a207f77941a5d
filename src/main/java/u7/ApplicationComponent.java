package u7;

import androidx.media3.exoplayer.analytics.y_2;

/**
 * Memoizing supplier which caches the result of the first call to {@code get()} and
 * returns that value on all subsequent calls to {@code get()}. The supplier is thread safe. The
 * delegate's {@code get()} method will be invoked at most once unless the underlying {@code get()}
 * throws an exception; after a successful call the delegate is replaced by a sentinel.
 *
 * <p>When the underlying delegate throws an exception then this memoizing supplier will keep
 * delegating calls until it returns valid data.
 */
public final class ApplicationComponent<T> implements LoadPhase<T> {

  public static final y_2 SENTINEL = new y_2(1);

  public volatile LoadPhase delegate;
  public Object value;
  public final Object lock = new Object();

  public ApplicationComponent(LoadPhase delegate) {
    this.delegate = delegate;
  }

  @Override
  public final T get() {
    // A delegate equal to SENTINEL means the result is cached; if the delegate throws, it stays in
    // place and the next call retries.
    if (delegate != SENTINEL) {
      synchronized (lock) {
        if (delegate != SENTINEL) {
          Object t = delegate.get();
          value = t;
          // Storing value before the volatile write of SENTINEL publishes value and drops the
          // delegate reference.
          delegate = SENTINEL;
          return (T) t;
        }
      }
    }
    return (T) value;
  }

  @Override
  public final String toString() {
    // Reads the delegate once so the check and the printed value refer to the same object.
    Object delegate = this.delegate;
    return "Suppliers.memoize("
        + (delegate == SENTINEL ? "<supplier that returned " + value + ">" : delegate)
        + ")";
  }

}
