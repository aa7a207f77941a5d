/*
 * Works on the file behind the owning EventQueue's store, reading it whole as UTF-8 and rewriting
 * it in place with only the newest lines.
 */
package app.telemetry;

import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Recorta el fichero de eventos a un máximo de líneas no vacías; si no queda ninguna, lo borra. */
public final class TrimLogTask implements Runnable {
    public final EventQueue owner;

    public final int maxLines;
    public TrimLogTask(EventQueue owner, int maxLines) {
        this.owner = owner;
        this.maxLines = maxLines;
    }

    @Override public final void run() {
        File f = owner.getStore().getValue().getFile();
        // A zero or negative limit, or a file that does not exist, leaves everything untouched.
        if (maxLines <= 0 || !f.exists()) return;
        try {
            List<String> all = FilesKt.readLines(f, Charsets.UTF_8);
            List<String> clean = new ArrayList<String>();
            for (String line : all) {
                if (!StringsKt.isBlank(line)) clean.add(line);
            }
            // Example: with maxLines 3 and non-blank lines a, b, c, d, e, the file becomes
            // "c\nd\ne\n", always ending in a newline.
            List<String> keep = CollectionsKt.takeLast(clean, maxLines);
            if (keep.isEmpty()) {
                f.delete();
            } else {
                FilesKt.writeText(f, CollectionsKt.joinToString(keep, "\n", "", "\n", -1, "...", null), Charsets.UTF_8);
            }
        } catch (Throwable t) {
            // Read or write errors are caught and wrapped in a Kotlin failure value that is then
            // discarded, so they do not escape run.
            ResultKt.createFailure(t);
        }

    }

}
