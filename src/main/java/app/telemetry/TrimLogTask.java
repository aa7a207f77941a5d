package app.telemetry;

import d8.ListUtils;
import l8.FileUtils;
import app.log.ActivationScreens;
import x8.StringUtils;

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
        File f = ((EventLogFile) owner.store.getValue()).file;
        // A limit of zero or below, or a missing file, leaves the file untouched.
        if (maxLines <= 0 || !f.exists()) return;
        try {
            List<String> all = FileUtils.readLines(f);
            List<String> clean = new ArrayList<String>();
            for (String line : all) {
                // Blank lines are dropped before truncating, so they never count toward maxLines.
                if (!StringUtils.isBlank(line)) clean.add(line);
            }
            List<String> keep = ListUtils.truncate(clean, maxLines);
            // If no line remains, the file is deleted instead of being left empty.
            if (keep.isEmpty()) {
                f.delete();
            } else {
                FileUtils.writeText(f, ListUtils.joinToString(keep, "\n", null, "\n", null, 58));
            }
        } catch (Throwable t) {
            // Read and write failures are reported here and never propagate out of run.
            ActivationScreens.failure(t);
        }

    }

}
