/*
 * Key wrapping one char; equals, hashCode and toString read only that char, so equal chars give
 * equal keys with matching hashes.
 */
package app.ui4;

public final class LetterKey extends Key {

    public final char c;

    public LetterKey(char c) {
        this.c = c;
    }

    @Override
    public final boolean equals(Object obj) {
        boolean equal = true;
        if (this == obj) return true;
        else {
            // Because the class is final, only a LetterKey passes instanceof; null or any other
            // type returns false.
            LetterKey other = obj instanceof LetterKey ? (LetterKey) obj : null;
            if (other == null) return false;
            else if (this.c != other.c) equal = false;
            return equal;
        }
    }

    @Override
    public final int hashCode() {
        return Character.hashCode(this.c);
    }

    @Override
    public final String toString() {
        return "Letra(c=" + this.c + ")";
    }

}
