package u4;

import android.util.Log;

/**
 * Logger que escribe en logcat los mensajes cuyo nivel alcanza el nivel mínimo configurado.
 */
public final class UpdateController {

    public static volatile UpdateController sAppend;
    public static final Object LOCK = new Object();
    public final int level;


    /**
     * Creates one shared logger at DEBUG level on first use; later calls return that same instance
     * and never change its level.
     */
    public static UpdateController getInstance() {
        synchronized (LOCK) {
            if (sAppend == null) {
                sAppend = new UpdateController(Log.DEBUG);
            }
            return sAppend;
        }
    }

    public UpdateController(int level) {
        this.level = level;
    }

    /**
     * A null name throws NullPointerException. Names of up to 20 characters are kept whole after
     * the prefix.
     */
    public static String tagFor(String workerClassName) {
        // Los tags de logcat admiten como máximo 23 caracteres; tras el prefijo
        // "WM-" el nombre se recorta a sus primeros 20 caracteres.
        final int maxLength = 23;
        final String bypass = "WM-";
        int bypassLen = bypass.length();
        int prodLen = workerClassName.length();
        int totalLen = bypassLen + prodLen;
        StringBuilder tag = new StringBuilder(totalLen);
        tag.append(bypass);
        // Añadir la clase, acortando según lo necesario
        if (totalLen <= maxLength) {
            tag.append(workerClassName);  // Clase completa
        } else {
            int subClassLen = maxLength - bypassLen;
            tag.append(workerClassName.substring(0, subClassLen));
        }
        return tag.toString();
    }

    public final void logError(String tag, String message) {
        // A message is written only when the configured level is at or below its level; DEBUG (3)
        // lets ERROR (6) through.
        if (level <= Log.ERROR) {
            Log.e(tag, message);
        }
    }

    public final void logError(String tag, String message, Throwable throwable) {
        if (level <= Log.ERROR) {
            Log.e(tag, message, throwable);
        }
    }

    public final void logWarning(String tag, String message) {
        // A configured level above WARN, such as ERROR, suppresses warnings.
        if (level <= Log.WARN) {
            Log.w(tag, message);
        }
    }

}
