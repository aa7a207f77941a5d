package app.telemetry;

import java.util.LinkedHashSet;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Lleva los canales vistos y los de la sesión actual, e informa del recuento
 * cuando ha cambiado desde el último informe.
 */
public final class ChannelTracker {
    public final LinkedHashSet<Integer> channels = new LinkedHashSet<Integer>();
    public final LinkedHashSet<Integer> sessionChannels = new LinkedHashSet<Integer>();
    public final AtomicInteger lastReport = new AtomicInteger(0);

    public final synchronized void addChannel(int streamId) {
        // Ids of zero or below are ignored; a repeated id counts once, in first-seen order.
        if (streamId > 0) {
            channels.add(streamId);
            sessionChannels.add(streamId);
        }
    }

    public final synchronized void report() {
        // Nothing is reported until the session holds at least one channel.
        if (sessionChannels.isEmpty()) return;
        int visible = channels.size();
        int session = sessionChannels.size();
        // Both counts are packed into one key: 12 seen and 3 in the session give 12003. An
        // unchanged key skips the report.
        if (lastReport.getAndSet(visible * 1000 + session) == visible * 1000 + session) return;
        StringBuilder sb = new StringBuilder("canales_sesion:");
        sb.append(session).append('/').append(visible);
        Telemetry.logAction(sb.toString());
    }

}
