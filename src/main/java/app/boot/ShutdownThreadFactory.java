/*
 * Creates threads for several executors, choosing the name, daemon status and priority from a kind
 * fixed at construction. Kind 2 delegates to HiloDeSincronizacion.
 */
package app.boot;

import com.dorvivik.core.network.cache.HiloDeSincronizacion;

import java.util.concurrent.ThreadFactory;

public final class ShutdownThreadFactory implements ThreadFactory {
    public final int kind;

    public ShutdownThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override // java.util.concurrent.ThreadFactory
    public final Thread newThread(Runnable runnable) {
        switch (this.kind) {
            case 0:
                Thread thread = new Thread(runnable, "etv-cierre-memoria");
                // Daemon threads do not keep the JVM alive when only they remain.
                thread.setDaemon(true);
                return thread;
            case 1:
                Thread thread2 = new Thread(runnable, "etv-cierre-fondo");
                thread2.setDaemon(true);
                // 1 is Thread.MIN_PRIORITY, the lowest Java thread priority.
                thread2.setPriority(1);
                return thread2;
            case 2:
                return HiloDeSincronizacion.INSTANCE.newThread(runnable);
            case 3:
                Thread thread3 = new Thread(runnable, "etv-vlc-soltar");
                thread3.setDaemon(true);
                return thread3;
            // Any kind other than 0 to 3 ends up here.
            default:
                Thread thread4 = new Thread(runnable, "etv-logs");
                thread4.setDaemon(true);
                thread4.setPriority(1);
                return thread4;
        }
    }
}
