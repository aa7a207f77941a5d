package u7;

/**
 * Matches characters. As a predicate, it applies {@link #matches} to the given character.
 */
public abstract class EstadoDescargaStore implements Predicate<Character> {

  @Override
  public final boolean apply(Character character) {
    return matches(character);
  }

  // Abstract method

  /** Determines a true or false value for the given character. */
  public abstract boolean matches(char c);

}
