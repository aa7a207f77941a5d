/*
 * Combines predicates with logical AND: apply checks the components in list order and stops at the
 * first one that fails, so later components are not evaluated for that input.
 */
package u7;

import java.io.Serializable;
import java.util.List;

/** A predicate that evaluates to the conjunction of a list of other predicates. */
public final class AndPredicate<T> implements Predicate<T>, Serializable {
  public final List<? extends Predicate<? super T>> components;

  public AndPredicate(List<? extends Predicate<? super T>> components) {
    this.components = components;
  }

  @Override public final boolean apply(T t) {
    // An empty component list makes apply return true.
    for (int i = 0; i < components.size(); i++) {
      if (!components.get(i).apply(t)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Two instances are equal only when their component lists are equal, order included.
   */
  @Override public final boolean equals(Object obj) {
    if (obj instanceof AndPredicate) {
      AndPredicate<?> that = (AndPredicate<?>) obj;
      return components.equals(that.components);
    }
    return false;
  }

  @Override public final int hashCode() {
    return components.hashCode() + 306654252;
  }

  @Override public final String toString() {
    StringBuilder result = new StringBuilder("Predicates.and(");
    boolean first = true;
    // Example: components p and q print as Predicates.and(p,q), using each component's toString,
    // with commas and no spaces.
    for (Predicate<?> keyFilter : components) {
      if (!first) {
        result.append(',');
      }
      result.append(keyFilter);
      first = false;
    }
    return result.append(')').toString();
  }
}
