/*
 * Runs one of two jobs, set by the constructor used: kind 0 passes the Device to a one-argument
 * callback, and kind 1 reads from a connection and reports the outcome.
 */
package app.account.ui;

import com.dorvivik.core.network.panel.devices.Device;

import java.io.IOException;

public final class ConnectionTaskInvoker implements o8.Function0 {
    public final int kind;
    public final Object target;
    public final Object payload;

    public ConnectionTaskInvoker(o8.Function1 target, Device payload) {
        this.kind = 0; this.target = target; this.payload = payload;
    }
    public ConnectionTaskInvoker(z9.n_2 payload, z9.r_2 target) { this.kind = 1; this.payload = payload; this.target = target; }
    @Override public Object invoke() { switch (this.kind) {
        case 0: {
            o8.Function1 action = (o8.Function1) target; action.invoke((Device) payload); return c8.Unit.INSTANCE; }
        // The first f(true, this) must return true, or the thrown IOException is caught and
        // reported like any other; f(false, this) then repeats until it returns false. The
        // connection is told (1, 9) on a normal end, (2, 2) with the exception on IOException, or
        // (3, 3) on any other throwable, which is rethrown; t9.b_2.c(reader) runs afterwards on
        // each path.
        default: { z9.n_2 connection = (z9.n_2) payload; z9.r_2 reader = (z9.r_2) target; try { if (!reader.f(true, this)) { throw new IOException("Required SETTINGS preface not received"); } while (reader.f(false, this)) { } } catch (IOException e) { connection.f(2, 2, e); t9.b_2.c(reader); return c8.Unit.INSTANCE; } catch (Throwable t) { connection.f(3, 3, null); t9.b_2.c(reader); throw t; } connection.f(1, 9, null); t9.b_2.c(reader); return c8.Unit.INSTANCE; } }
    }
}
