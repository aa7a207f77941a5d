/*
 * Writes one fixed value into a d1_2 state holder each time it is invoked, with kind choosing the
 * value, and returns z_2.a. Kind 0 writes DoWorkContinuation.INSTANCE, kind 1 writes
 * AvisoValue.INSTANCE, kind 6 writes null, and every other kind writes a Boolean.
 */
package app.ui2;

import c8.z_2;

import k0.d1_2;

public final class StateSetter implements o8.a_2 {
    public final int kind;
    /**
     * The holder written on each invoke. It is never read here, so each call replaces whatever
     * value it held.
     */
    public final d1_2 state;

    public StateSetter(d1_2 state, int kind) {
        this.kind = kind;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        // FALSE is written for kinds 2, 4, 7 to 10, 12, 14, 16, 20, 22 to 24 and 28; TRUE for 3,
        // 5, 11, 13, 15, 17 to 19, 21 and 25 to 27. Any kind above 28 or below 0 reaches default
        // and writes TRUE instead of failing.
        switch (kind) {
            case 0:
                // Kinds 0 and 1 store singleton objects rather than Booleans, so whatever reads
                // this state must accept these types as well. Any two AvisoValue objects compare
                // equal.
                state.setValue(DoWorkContinuation.INSTANCE);
                break;
            case 1:
                state.setValue(AvisoValue.INSTANCE);
                break;
            case 2:
                state.setValue(Boolean.FALSE);
                break;
            case 3:
                state.setValue(Boolean.TRUE);
                break;
            case 4:
                state.setValue(Boolean.FALSE);
                break;
            case 5:
                state.setValue(Boolean.TRUE);
                break;
            case 6:
                // Kind 6 is the only case that stores null.
                state.setValue(null);
                break;
            case 7:
                state.setValue(Boolean.FALSE);
                break;
            case 8:
                state.setValue(Boolean.FALSE);
                break;
            case 9:
                state.setValue(Boolean.FALSE);
                break;
            case 10:
                state.setValue(Boolean.FALSE);
                break;
            case 11:
                state.setValue(Boolean.TRUE);
                break;
            case 12:
                state.setValue(Boolean.FALSE);
                break;
            case 13:
                state.setValue(Boolean.TRUE);
                break;
            case 14:
                state.setValue(Boolean.FALSE);
                break;
            case 15:
                state.setValue(Boolean.TRUE);
                break;
            case 16:
                state.setValue(Boolean.FALSE);
                break;
            case 17:
                state.setValue(Boolean.TRUE);
                break;
            case 18:
                state.setValue(Boolean.TRUE);
                break;
            case 19:
                state.setValue(Boolean.TRUE);
                break;
            case 20:
                state.setValue(Boolean.FALSE);
                break;
            case 21:
                state.setValue(Boolean.TRUE);
                break;
            case 22:
                state.setValue(Boolean.FALSE);
                break;
            case 23:
                state.setValue(Boolean.FALSE);
                break;
            case 24:
                state.setValue(Boolean.FALSE);
                break;
            case 25:
                state.setValue(Boolean.TRUE);
                break;
            case 26:
                state.setValue(Boolean.TRUE);
                break;
            case 27:
                state.setValue(Boolean.TRUE);
                break;
            case 28:
                state.setValue(Boolean.FALSE);
                break;
            default:
                state.setValue(Boolean.TRUE);
                break;
        }
        // Every kind, default included, makes exactly one setValue call and then returns z_2.a.
        return z_2.a;
    }
}
