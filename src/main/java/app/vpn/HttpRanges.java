package app.vpn;

public abstract class HttpRanges {

    /**
     * Bounds 500 and 599 span the HTTP 5xx server error status codes.
     */
    public static final u8.d_2 SERVER_ERROR_RANGE = new u8.d_2(500, 599, 1);
}
