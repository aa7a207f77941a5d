/*
 * Runnable that calls flushPending on its EventQueue; mode selects a switch branch, but every
 * branch, default included, makes that same single call.
 */
package app.telemetry;

public final class FlushTask implements Runnable {
    public final int mode;
    public final EventQueue owner;

    public FlushTask(EventQueue owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:  owner.flushPending(); return;
            case 1:  owner.flushPending(); return;
            case 2:  owner.flushPending(); return;
            default: owner.flushPending(); return;
        }
    }
}
