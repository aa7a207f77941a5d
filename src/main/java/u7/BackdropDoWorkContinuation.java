/*
 * Matches exactly one character by equality and prints itself as CharMatcher.is with that
 * character written as a four-digit Unicode escape.
 */
package u7;

/** Implements {@link #matches} using an equality comparison. */
public final class BackdropDoWorkContinuation extends EstadoDescargaStore {
  public final char character;

  public BackdropDoWorkContinuation(char c) {
    this.character = c;
  }

  @Override
  public final boolean matches(char c) {
    return c == character;
  }


  @Override
  public final String toString() {
    StringBuilder result = new StringBuilder("CharMatcher.is('");
    char[] escaped = {'\\', 'u', '\0', '\0', '\0', '\0'};
    char ch = character;
    // Fills the last four slots from the right with hex digits, lowest nibble first; for 'A'
    // (0x41) they become 0, 0, 4, 1.
    for (int i = 0; i < 4; i++) {
      escaped[5 - i] = "0123456789ABCDEF".charAt(ch & 0xf);
      ch >>= 4;
    }
    return result.append(String.copyValueOf(escaped)).append("')").toString();
  }
}
