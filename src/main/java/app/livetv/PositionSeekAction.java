package app.livetv;

/**
 * Passes position, modifier and maxMs unchanged to PreferenceKeys.TimeText.
 */
public final class PositionSeekAction implements o8.e_2 {
    public final long positionMs;
	public final w0.m_2 modifier;
	public final long maxMs;
	public final int flags;

    public PositionSeekAction(long positionMs, w0.m_2 modifier, long maxMs, int flags) {
		this.positionMs = positionMs;
		this.modifier = modifier;
		this.maxMs = maxMs;
		this.flags = flags;
	}

	@Override
    public final Object invoke(Object arg0, Object arg1) {
        k0.m_2 composer = (k0.m_2) arg0;

        // flags is OR-ed with 1 first, for example 8 becomes 9.
        int i = k0.b_2.r(this.flags | 1);
        PreferenceKeys.TimeText(this.positionMs, this.modifier, this.maxMs, composer, i);
        return c8.z_2.a;
	}
}
