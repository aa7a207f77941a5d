/*
 * Holds one inclusive range, 500 through 599, the HTTP server-error status codes.
 */
package app.vpn;

public abstract class HttpRanges {

    public static final kotlin.ranges.IntRange SERVER_ERROR_RANGE = new kotlin.ranges.IntRange(500, 599);
}
