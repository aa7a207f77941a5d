/*
 * Builds two lookup arrays, once at class initialization, that map ContentType and FailureKind
 * ordinals to 1-based case numbers. Each array is sized to its enum's constant count. Slots never
 * written stay 0 and so match no case label. Every store has its own catch for NoSuchFieldError,
 * so an enum constant missing at run time skips only that one store and does not break class
 * loading.
 */
package app.vpn;

// Ordinal-to-case tables for switches over ContentType and FailureKind.
public abstract class EnumMappings {
    /**
     * Slot 0 holds case 1, slot 2 holds case 2 and slot 1 holds case 3, so the case order does not
     * follow the ordinal order.
     */
    public static final int[] $SwitchMap$app$vpn$ContentType;
    /**
     * Slots 0 through 8 hold cases 1 through 9 in order. Any slot past 8 stays 0.
     */
    public static final int[] $SwitchMap$app$vpn$FailureKind;

    static {
        int[] contentTypeMap = new int[ContentType.values().length];
        try {
            contentTypeMap[0] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            // Reading CHANNEL makes the JVM resolve that field, which is how a missing constant
            // raises the caught error.
            ContentType channel = ContentType.CHANNEL;
            contentTypeMap[2] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            ContentType channel = ContentType.CHANNEL;
            contentTypeMap[1] = 3;
        } catch (NoSuchFieldError ignored) {}
        $SwitchMap$app$vpn$ContentType = contentTypeMap;
        int[] failureKindMap = new int[FailureKind.values().length];
        try {
            failureKindMap[0] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            FailureKind notFound = FailureKind.NOT_FOUND;
            failureKindMap[1] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            FailureKind notFound = FailureKind.NOT_FOUND;
            failureKindMap[2] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            FailureKind notFound = FailureKind.NOT_FOUND;
            failureKindMap[3] = 4;
        } catch (NoSuchFieldError ignored) {}
        try {
            FailureKind notFound = FailureKind.NOT_FOUND;
            failureKindMap[4] = 5;
        } catch (NoSuchFieldError ignored) {}
        try {
            FailureKind notFound = FailureKind.NOT_FOUND;
            failureKindMap[5] = 6;
        } catch (NoSuchFieldError ignored) {}
        try {
            FailureKind notFound = FailureKind.NOT_FOUND;
            failureKindMap[6] = 7;
        } catch (NoSuchFieldError ignored) {}
        try {
            FailureKind notFound = FailureKind.NOT_FOUND;
            failureKindMap[7] = 8;
        } catch (NoSuchFieldError ignored) {}
        try {
            FailureKind notFound = FailureKind.NOT_FOUND;
            failureKindMap[8] = 9;
        } catch (NoSuchFieldError ignored) {}
        $SwitchMap$app$vpn$FailureKind = failureKindMap;
    }
}
