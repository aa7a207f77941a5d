package app.update;

public final class UpdateStateHolder {
	public final b1.u_2 downloader = new b1.u_2();
	/**
	 * busy holds Boolean.FALSE when the holder is created.
	 */
	public final k0.m1_2 busy = k0.b_2.j(Boolean.FALSE);
}
