package app.telemetry;

import java.util.HashMap;

/** Traduce el resultado interno a una etiqueta del informe. */
public final class ResultLabels {
    public static final ResultLabels INSTANCE = new ResultLabels();
    public static final HashMap<String, Long> labelMap = new HashMap<>();

    /**
     * ok wins over failed; when both are false the label is timeout.
     */
    public static String resultLabel(boolean ok, boolean failed) {
        if (ok) return "ok";
        if (failed) return "fallo";
        return "timeout";
    }
}
