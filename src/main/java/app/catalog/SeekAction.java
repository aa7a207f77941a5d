/*
 * Writes a stored position into a player state each time it is invoked. Every kind ends with the
 * same h(position) call on the player cast to k0.j1_2.
 */
package app.catalog;

public final class SeekAction implements o8.a_2 {
    public final k0.c1_2 player;
    public final int kind;
    public final int position;

    /**
     * Arguments arrive as position, player, kind.
     */
    public SeekAction(int position, k0.c1_2 player, int kind) {
        this.kind = kind;
        this.position = position;
        this.player = player;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: {
                // Reads EpisodeUi's shared style before storing the position.
                i2.m_2 style = EpisodeUi.textStyle;
                ((k0.j1_2) player).h(position);
                return c8.z_2.a;
            }
            // Every kind other than 0 takes this path.
            default: {
                ((k0.j1_2) player).h(position);
                return c8.z_2.a;
            }
        }
    }
}
