/*
 * Holds fixed sets of allowed Spanish labels for player, content type, source and result, and maps
 * raw category kinds onto one canonical content-type label.
 */
package app.telemetry;

import kotlin.collections.SetsKt;

import java.util.Set;

public abstract class Categories {
    public static final Set<String> playerValues = SetsKt.setOf(new String[]{"exoplayer", "libvlc", "otro"});
    public static final Set<String> contentTypes = SetsKt.setOf(new String[]{"directo", "pelicula", "serie", "otro"});
    public static final Set<String> sourceTypes = SetsKt.setOf(new String[]{"proveedor", "panel", "central", "actualizaciones", "otro"});
    public static final Set<String> resultValues = SetsKt.setOf(new String[]{"ok", "fallo", "timeout", "cancelado", "vacio"});

    /** Tipo de categoría → categoría canónica. */
    public static String normalizeCategory(String raw) {
        // A null raw value throws NullPointerException from the string switch; "vod", "movie" and
        // "movies" all become "pelicula", and any unlisted value, including empty, becomes "otro".
        switch (raw) {
            case "live": return "directo";
            case "vod":
            case "movie":
            case "movies": return "pelicula";
            case "series": return "serie";
            case "": return "otro";
            default: return "otro";
        }

    }
}
