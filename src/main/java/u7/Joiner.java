package u7;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Converts objects to strings and combines them with a separator. Null parts are rejected.
 */
public final class Joiner {

    public final String separator;

    public Joiner(String separator) {
        this.separator = Objects.requireNonNull(separator);
    }

    /**
     * Appends the string representation of each entry of {@code parts}, using the previously
     * configured separator between each, to {@code appendable}.
     */
    public final void appendTo(StringBuilder appendable, Iterator<?> parts) {
        try {
            if (parts.hasNext()) {
                ((Appendable) appendable).append(Objects.requireNonNull(parts.next()).toString());
                // The separator goes only between parts, never before the first or after the last.
                while (parts.hasNext()) {
                    ((Appendable) appendable).append(separator);
                    ((Appendable) appendable).append(Objects.requireNonNull(parts.next()).toString());
                }
            }
        } catch (IOException e) {
            // Unreachable for builders, but may be necessary for other Appendables.
            throw new AssertionError(e);
        }
    }

    /**
     * Returns a string containing the string representation of each of {@code parts}, using the
     * previously configured separator between each.
     */
    public final String join(List<?> parts) {
        Iterator<?> iterator = parts.iterator();
        StringBuilder builder = new StringBuilder();
        appendTo(builder, iterator);
        return builder.toString();
    }

}
