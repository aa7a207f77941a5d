/*
 * Builds at class load a table from EstadoCancelacion ordinals to switch case numbers, each write
 * guarded against NoSuchFieldError so a missing constant leaves only its slot at 0.
 */
package app.update;

/** Switch table over {@link EstadoCancelacion} ordinals. */
public abstract class ScreenStateMaps {
	/**
	 * Ordinal 4 gives case 1, 3 gives 2, 2 gives 3 and 5 gives 4; ordinals 0 and 1 stay 0, and the
	 * enum needs at least six constants.
	 */
	public static final int[] $SwitchMap$app$update$EstadoCancelacion;

	static {
		int[] stateMap = new int[EstadoCancelacion.values().length];
		try {
			EstadoCancelacion estado = EstadoCancelacion.PIDE_CONFIRMACION;
			stateMap[4] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			EstadoCancelacion estado = EstadoCancelacion.PIDE_CONFIRMACION;
			stateMap[3] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			EstadoCancelacion estado = EstadoCancelacion.PIDE_CONFIRMACION;
			stateMap[2] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			EstadoCancelacion estado = EstadoCancelacion.PIDE_CONFIRMACION;
			stateMap[5] = 4;
		} catch (NoSuchFieldError e) {}
		$SwitchMap$app$update$EstadoCancelacion = stateMap;
	}
}
