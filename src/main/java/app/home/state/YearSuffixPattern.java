/*
 * Holds one pattern for four parenthesized digits at the end of a string, with optional whitespace
 * around them.
 */
package app.home.state;

public abstract class YearSuffixPattern {
    public static final x8.l_2 YEAR_SUFFIX_REGEX = new x8.l_2("\\s*\\(\\d{4}\\)\\s*$");
}
