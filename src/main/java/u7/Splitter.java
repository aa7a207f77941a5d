package u7;

import p1.BoundedBuffer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Divides character sequences into substrings at the separators recognized by a
 * {@link BoundedBuffer}.
 */
public final class Splitter {
  public final BoundedBuffer strategy;
  public final EstadoDescargaStore trimmer;
  public final int limit;


  public Splitter(BoundedBuffer strategy) {
    this.strategy = strategy;
    // With no trimming and no limit, every piece is kept, including empty ones.
    this.trimmer = ExclusionRules.INSTANCE;
    this.limit = Integer.MAX_VALUE;
  }

  /**
   * Splits {@code sequence} into string components.
   *
   * @param sequence the sequence of characters to split
   * @return an unmodifiable list of the segments split from the parameter.
   */
  public final List<String> split(final CharSequence sequence) {
    // A null sequence or strategy throws NullPointerException before any splitting.
    Objects.requireNonNull(sequence);
    BoundedBuffer strategy = this.strategy;
    Objects.requireNonNull(strategy);
    SizeFetcher iterator = new SizeFetcher(strategy, this, sequence);
    ArrayList<String> result = new ArrayList<>();
    while (iterator.hasNext()) {
      result.add(iterator.next());
    }
    return Collections.unmodifiableList(result);
  }

}
