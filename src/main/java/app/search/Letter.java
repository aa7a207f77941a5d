/*
 * Key that wraps a single char; equality and hash follow that char, so two Letter('Q') instances
 * are interchangeable in lists and sets.
 */
package app.search;

public final class Letter extends CombineTransform {
    public final char letter;

    public Letter(char letter) {
        this.letter = letter;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Letter)) {
            return false;
        }
        Letter letter = (Letter) obj;
        return this.letter == letter.letter;
    }

    public final int hashCode() {
        return Character.hashCode(this.letter);
    }

    public final String toString() {
        // Prints with a Spanish label, for example Letra(c=Q) for the Q key.
        return "Letra(c=" + this.letter + ")";
    }
}
