/*
 * Runnable that lowers the shared HangWatchdog counter by one per run.
 */
package app.telemetry;

public final class DecrementTask implements Runnable {

    @Override public final void run() { HangWatchdog.counter.decrementAndGet(); }

}
