/*
 * Matcher that never matches any character, shared through INSTANCE; Splitter uses it as its
 * default trimmer.
 */
package u7;

/** Matcher that matches no character. */
public final class ExclusionRules extends EstadoDescargaStore {

  public static final ExclusionRules INSTANCE = new ExclusionRules();

  @Override
  public final boolean matches(char c) {
    return false;
  }

  @Override
  public final String toString() {
    return "CharMatcher.none()";
  }

}
