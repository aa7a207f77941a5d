/*
 * Draws a duration badge for a content detail state. invoke unpacks a color from a d1.s_2 and
 * computes change flags from the changed argument. It then either calls
 * EpisodeUi.drawDurationBadge with target.enContinuar or calls S() on the composer. All three kind
 * branches run the same steps, so the result does not depend on kind.
 */
package app.catalog;

public final class ItemRenderer implements o8.f_2 {
    public final int kind;
    public final ContentDetailUiState target;

    public ItemRenderer(ContentDetailUiState target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object colorValue, Object composer, Object changed) {
        switch (kind) {
            case 0: {
                long color = ((d1.s_2) colorValue).a_3;
                k0.m_2 composer1 = (k0.m_2) composer;
                int changedValue = ((Number) changed).intValue();
                int flags = changedValue;
                // When neither the 2 nor the 4 bit of changed is set, one is added from the
                // composer's f(color): 4 if it returns true, 2 otherwise. For example, changed 0
                // with f returning true gives flags 4.
                if ((changedValue & 6) == 0) {
                    flags = changedValue | (((k0.q_2) composer1).f(color)
                            ? 4
                            : 2);
                }
                int masked = flags & 19;
                // shouldRun is false only when the masked bits equal exactly 18. Flags 18 gives
                // masked 18, so shouldRun is false; flags 4 gives masked 4, so it is true.
                boolean shouldRun = masked != 18;
                k0.q_2 composer2 = (k0.q_2) composer1;
                int forceFlag = flags & 1;
                if (composer2.P(forceFlag, shouldRun)) {
                    // Only the 2, 4 and 8 bits of flags (mask 14) go on to drawDurationBadge. With
                    // flags 5 it receives 4.
                    EpisodeUi.drawDurationBadge(color, target.enContinuar,
                            composer2, flags & 14);
                } else {
                    // Runs in place of drawing whenever P returns false.
                    composer2.S();
                }
                break;
            }
            case 1: {
                long color = ((d1.s_2) colorValue).a_3;
                k0.m_2 composer1 = (k0.m_2) composer;
                int changedValue = ((Number) changed).intValue();
                int flags = changedValue;
                if ((changedValue & 6) == 0) {
                    flags = changedValue | (((k0.q_2) composer1).f(color)
                            ? 4
                            : 2);
                }
                int masked = flags & 19;
                boolean shouldRun = masked != 18;
                k0.q_2 composer2 = (k0.q_2) composer1;
                int forceFlag = flags & 1;
                if (composer2.P(forceFlag, shouldRun)) {
                    EpisodeUi.drawDurationBadge(color, target.enContinuar,
                            composer2, flags & 14);
                } else {
                    composer2.S();
                }
                break;
            }
            default: {
                long color = ((d1.s_2) colorValue).a_3;
                k0.m_2 composer1 = (k0.m_2) composer;
                int changedValue = ((Number) changed).intValue();
                int flags = changedValue;
                if ((changedValue & 6) == 0) {
                    flags = changedValue | (((k0.q_2) composer1).f(color)
                            ? 4
                            : 2);
                }
                int masked = flags & 19;
                boolean shouldRun = masked != 18;
                k0.q_2 composer2 = (k0.q_2) composer1;
                int forceFlag = flags & 1;
                if (composer2.P(forceFlag, shouldRun)) {
                    EpisodeUi.drawDurationBadge(color, target.enContinuar,
                            composer2, flags & 14);
                } else {
                    composer2.S();
                }
                break;
            }
        }
        return c8.z_2.a;
    }
}
