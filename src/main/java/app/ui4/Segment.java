/*
 * Immutable value that pairs a piece of text with a flag for whether it sat inside parentheses;
 * equality and hashing use both fields.
 */
package app.ui4;

public final class Segment {
    public final String text;
    public final boolean inParentheses;

    public Segment(String text, boolean inParentheses) {
        this.text = text;
        this.inParentheses = inParentheses;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof Segment) {
                Segment other = (Segment) obj;
                // text must be non-null, because equals and hashCode call its methods.
                if (this.text.equals(other.text) && this.inParentheses == other.inParentheses) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Example: text "a" (hash 97) with inParentheses true gives 97*31 + 1231 = 4238.
        return Boolean.hashCode(this.inParentheses) + (this.text.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "Tramo(texto=" + this.text + ", entreParentesis=" + this.inParentheses + ")";
    }
}
