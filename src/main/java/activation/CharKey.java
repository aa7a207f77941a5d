/*
 * Value key for one keypad character plus an active flag; two keys are equal exactly when both
 * fields match, and hashCode folds both in.
 */
package activation;

public final class CharKey extends KeyItem {
    public final char charA;
    public final boolean active;

    public CharKey(char c, boolean isActive) {
        charA = c;
        active = isActive;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof CharKey) {
                CharKey that = (CharKey) obj;
                return charA == that.charA && active == that.active;
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Example: 'A' with active false hashes to 65 * 31 + 1237 = 3252.
        int result = Character.hashCode(charA);
        return (result * 31) + Boolean.hashCode(active);
    }

    @Override
    public String toString() {
        return "CharKey(char=" + charA + ", activa=" + active + ")";
    }
}
