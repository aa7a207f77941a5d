/*
 * Builds lookup tables once, at class load, that turn an enum constant's ordinal into the case
 * number a switch uses. Each write sits in its own try block that swallows NoSuchFieldError, so a
 * constant missing at run time leaves only its slot at 0, which matches no case, and the rest of
 * the table still fills in.
 */
package app.retry;

import quality.QualityLevel;

/** Switch tables mapping enum ordinals to case numbers. */
public abstract class EnumSwitchMaps {
	/**
	 * Index is a QualityLevel ordinal; ordinals 0 to 3 map to cases 1 to 4 in order.
	 */
	public static final int[] $SwitchMap$quality$QualityLevel;
	/**
	 * Ordinal 1 gives case 1, 2 gives 2, 0 gives 3 and 3 gives 4, so a switch on the constant with
	 * ordinal 0 lands on case 3.
	 */
	public static final int[] $SwitchMap$app$retry$AccountState;

	static {
		// Sized by the constant count, so the fixed indices below need at least four QualityLevel
		// constants.
		int[] qualityMap = new int[QualityLevel.values().length];
		try {
			qualityMap[0] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			QualityLevel level = QualityLevel.BUENA;
			qualityMap[1] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			QualityLevel level = QualityLevel.BUENA;
			qualityMap[2] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			QualityLevel level = QualityLevel.BUENA;
			qualityMap[3] = 4;
		} catch (NoSuchFieldError e) {}
		$SwitchMap$quality$QualityLevel = qualityMap;
		int[] accountMap = new int[AccountState.values().length];
		try {
			accountMap[1] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			AccountState state = AccountState.ACTIVA;
			accountMap[2] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			AccountState state = AccountState.ACTIVA;
			accountMap[0] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			AccountState state = AccountState.ACTIVA;
			accountMap[3] = 4;
		} catch (NoSuchFieldError e) {}
		// Ordinals 0 to 4 map to cases 1 to 5 in order.
		int[] serviceMap = new int[ServiceState.values().length];
		try {
			serviceMap[0] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			ServiceState state = ServiceState.ACTIVO;
			serviceMap[1] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			ServiceState state = ServiceState.ACTIVO;
			serviceMap[2] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			ServiceState state = ServiceState.ACTIVO;
			serviceMap[3] = 4;
		} catch (NoSuchFieldError e) {}
		try {
			ServiceState state = ServiceState.ACTIVO;
			serviceMap[4] = 5;
		} catch (NoSuchFieldError e) {}
		$SwitchMap$app$retry$AccountState = accountMap;
	}
}
