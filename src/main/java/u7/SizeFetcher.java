/*
 * Lazily yields the pieces of a char sequence split at single characters matched by the strategy's
 * matcher, trimming each piece and honouring a piece limit. hasNext computes the next piece once
 * and caches it in nextValue; next hands it out and resets the state, so the following hasNext
 * computes again. Splitter.split drives it in a hasNext/next loop.
 */
package u7;

import java.util.Iterator;
import java.util.NoSuchElementException;

import j0.StateMapping;
import p1.BoundedBuffer;
import r4.TextUtils;

/**
 * An iterator over the result of splitting a char sequence.
 * States: 1 = value ready, 2 = not computed, 3 = done, 4 = computing (failed if seen again).
 */
public final class SizeFetcher implements Iterator<String> {
  public final CharSequence text;
  public final BoundedBuffer strategy;
  public final EstadoDescargaStore trimmer;
  public int limit;
  public int state;
  public int offset;
  public String nextValue;


  public SizeFetcher(BoundedBuffer strategy, Splitter splitter, CharSequence text) {
    this.strategy = strategy;
    this.state = 2;
    this.offset = 0;
    this.trimmer = splitter.trimmer;
    this.limit = splitter.limit;
    this.text = text;
  }

  @Override
  public final boolean hasNext() {
    if (state == 4) {
      throw new IllegalStateException();
    }
    int ordinal = StateMapping.ordinal(state);
    if (ordinal == 0) {
      return true;
    }
    if (ordinal == 2) {
      return false;
    }
    // Setting state 4 before computing means an exception inside the loop leaves 4, so any later
    // hasNext throws IllegalStateException.
    state = 4;
    int startPosition = this.offset;
    String result;
    while (true) {
      if (offset == -1) {
        state = 3;
        result = null;
        break;
      }
      int separatorPosition = separatorStart(text, strategy, offset);
      if (separatorPosition == -1) {
        separatorPosition = text.length();
        offset = -1;
      } else {
        offset = separatorEnd(text, strategy, separatorPosition);
      }
      if (offset == startPosition) {
        offset++;
        if (offset > text.length()) {
          offset = -1;
        }
        continue;
      }

      while (startPosition < separatorPosition && trimmer.matches(text.charAt(startPosition))) {
        startPosition++;
      }
      while (separatorPosition > startPosition && trimmer.matches(text.charAt(separatorPosition - 1))) {
        separatorPosition--;
      }

      // When only one piece is still allowed, the rest of the text, separators included, becomes
      // the final piece and offset -1 ends iteration.
      if (limit == 1) {
        separatorPosition = text.length();
        offset = -1;
        // Trim the end of the entire sequence
        while (separatorPosition > startPosition && trimmer.matches(text.charAt(separatorPosition - 1))) {
          separatorPosition--;
        }
      } else {
        limit--;
      }

      // Example with separator ',': "a,,b" yields "a", "" and "b"; "a," yields "a" and "", since
      // the end of the text closes a final piece; empty text yields one empty piece.
      result = text.subSequence(startPosition, separatorPosition).toString();
      break;
    }
    nextValue = result;
    if (state != 3) {
      state = 1;
      return true;
    }
    return false;
  }

  @Override
  public final String next() {
    if (!hasNext()) {
      throw new NoSuchElementException();
    }
    state = 2;
    String result = nextValue;
    nextValue = null;
    return result;
  }

  @Override
  public final void remove() {
    throw new UnsupportedOperationException();
  }


  /**
   * The matcher is cast to BackdropDoWorkContinuation, so any other matcher type fails with
   * ClassCastException; -1 means no separator remains.
   */
  private int separatorStart(CharSequence toSplit, BoundedBuffer separatorMatcher, int start) {
    BackdropDoWorkContinuation matcher = (BackdropDoWorkContinuation) separatorMatcher.matcher;
    int length = toSplit.length();
    TextUtils.checkPositionIndex(start, length);
    for (int i = start; i < length; i++) {
      if (matcher.matches(toSplit.charAt(i))) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Separators are always one character wide, so the next piece starts just past it.
   */
  private int separatorEnd(CharSequence toSplit, BoundedBuffer separatorMatcher, int separatorPosition) {
    return separatorPosition + 1;
  }

}
