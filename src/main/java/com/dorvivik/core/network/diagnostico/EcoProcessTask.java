package com.dorvivik.core.network.diagnostico;

import kotlin.jvm.functions.Function0;

/**
 * One Function0 class covers two process tasks. The final mode field picks the task at
 * construction and cannot change afterwards.
 */
public final class EcoProcessTask implements Function0 {
    // 0 reads the process output; any other value waits for the process to exit.
    public final int mode;
    public final Process process;

    public EcoProcessTask(Process process, int mode) {
        this.mode = mode;
        this.process = process;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                return EcoPorPing$eco$2.readOutput(this.process);
            default:
                return EcoPorPing$eco$2.awaitExit(this.process);
        }
    }
}
